/*
 * Drives the course page outside its host fragment by building a MyKeChen on a bare activity. It
 * checks the page's login guard and its upcoming and finished course lists. Each test calls page()
 * for a fresh view after changing login state and reads course names straight from the ListView
 * adapter. It then polls until the asynchronous lists hold the expected courses.
 */
package com.example.hyairclass.kechenbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.hyairclass.AppTestBase;
import com.example.hyairclass.R;
import com.example.hyairclass.homebao.LiveDetail;
import com.example.hyairclass.loginandregister.APLogin;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class MyKeChenTest extends AppTestBase {

    /** 像 FirstFragment 那样：点“课程”先 teshu()，再放入 initView()。 */
    private static View page(Activity act) {
        // teshu() must run before initView(), in the same order the host uses.
        MyKeChen kc = new MyKeChen(act);
        kc.teshu();
        return kc.initView();
    }

    /**
     * Builds each row with getView, so names come from the adapter rather than from laid-out
     * children; a null adapter yields an empty list.
     */
    private static List<String> names(ListView lv) {
        List<String> out = new ArrayList<>();
        ListAdapter a = lv.getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            out.add(((TextView) a.getView(i, null, lv).findViewById(R.id.kc_name)).getText().toString());
        }
        return out;
    }

    @Test
    public void futureAndHistoryCoursesOpenTheDetail() throws Exception {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        page(act);
        // Without a login, opening the page starts APLogin instead of loading courses.
        assertEquals(APLogin.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());

        // 20001 报名 102（已报过也行）
        call("/room/signUp", "{\"roomId\":\"102\",\"uid\":\"20001\"}");
        login("20001", null);
        View v = page(act);
        ListView lv = v.findViewById(R.id.kc_lv);
        // The upcoming list is shown by default: the signed-up 古诗词赏析 must appear while the
        // finished 数学复习课 must not, and kc_biao1 stays hidden because something is upcoming.
        waitFor(() -> names(lv).contains("古诗词赏析"));
        assertTrue(!names(lv).contains("数学复习课"));
        assertEquals(View.GONE, v.findViewById(R.id.kc_biao1).getVisibility());

        // kc_yijiesu switches to finished courses; the wait requires the new course present and
        // the old one gone, so the list has fully swapped.
        v.findViewById(R.id.kc_yijiesu).performClick();
        waitFor(() -> names(lv).contains("数学复习课") && !names(lv).contains("古诗词赏析"));
        int row = names(lv).indexOf("数学复习课");
        // Clicking the finished course must open LiveDetail for room 201.
        lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, 0);
        Intent detail = shadowOf(act).getNextStartedActivity();
        assertEquals(LiveDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals("201", detail.getStringExtra("roomid"));
    }

    @Test
    public void historyShowsWhenNothingIsUpcoming() throws Exception {
        // 20002 只有已结束的 201
        login("20002", null);
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        // Remembers the log length so only requests made after this point are searched.
        int seen = backend.log().size();
        View v = page(act);
        ListView lv = v.findViewById(R.id.kc_lv);
        waitFor(() -> backend.log().subList(seen, backend.log().size())
                .contains("HTTP GET /UserCenter/myCourse?id=20002&time=future"));
        // An empty upcoming list gives no row to wait for, so the test pauses to let the response
        // be applied before checking that kc_biao1 is shown.
        Thread.sleep(300);
        waitFor(() -> true);
        assertEquals(View.VISIBLE, v.findViewById(R.id.kc_biao1).getVisibility());
        v.findViewById(R.id.kc_yijiesu).performClick();
        waitFor(() -> names(lv).contains("数学复习课"));
        // Once finished courses are listed, kc_biao1 is hidden again.
        assertEquals(View.GONE, v.findViewById(R.id.kc_biao1).getVisibility());
    }
}
