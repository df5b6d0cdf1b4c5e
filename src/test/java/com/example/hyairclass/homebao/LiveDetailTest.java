package com.example.hyairclass.homebao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.hyairclass.AppTestBase;
import com.example.hyairclass.R;
import com.example.hyairclass.loginandregister.APLogin;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LiveDetailTest extends AppTestBase {
    private static final String VIDEO = "https://api.vodclass.example/video/106-1.mp4";

    private static LiveDetail open(Intent extras) {
        return Robolectric.buildActivity(LiveDetail.class,
                extras.setClass(context(), LiveDetail.class)).setup().get();
    }

    private static LiveDetail upcoming(String room) {
        return open(new Intent().putExtra("zhong", "2").putExtra("roomid", room)
                .putExtra("yibaomin", "0").putExtra("limitNum", "50"));
    }

    private static void signUp(LiveDetail d, String uid, String toast) {
        login(uid, null);
        ShadowToast.reset();
        d.findViewById(R.id.c_d_baomin).performClick();
        waitForToast(toast);
    }

    private static String text(LiveDetail d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void showsRoomTabsAndSignsUpOnce() {
        LiveDetail d = upcoming("101");
        assertEquals("0/50", text(d, R.id.c_d_renshu));
        waitFor(() -> text(d, R.id.c_d_i_nian).equals("教龄8") && text(d, R.id.c_d_iname).equals("一次函数入门"));
        assertEquals("授课老师：张明", text(d, R.id.c_d_iteacher));
        assertEquals("授课学科：数学", text(d, R.id.c_d_isubject));
        assertEquals("年级：七年级", text(d, R.id.c_d_i_grade));

        // 课程内容：标题行后跟各自的描述行
        FrameLayout page = d.findViewById(R.id.cd_mother);
        d.findViewById(R.id.dianji_content).performClick();
        ListView lv = page.findViewById(R.id.c_d_lv);
        ListAdapter a = lv.getAdapter();
        assertEquals(5, a.getCount());
        String[] rows = {"   课程简介", "          认识一次函数", "          画出函数图像", "   适合对象", "          七年级学生"};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(rows[i], ((TextView) a.getView(i, null, lv)).getText().toString());
        }
        assertEquals(View.VISIBLE, d.findViewById(R.id.c_d_content_di).getVisibility());
        d.findViewById(R.id.dianji_dagang).performClick();
        assertEquals(1, page.getChildCount());
        assertNull(page.findViewById(R.id.c_d_lv));
        assertEquals(View.VISIBLE, d.findViewById(R.id.c_d_dagangdi).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.c_d_introdi).getVisibility());
        d.findViewById(R.id.dianji_intro).performClick();

        // 3 小时后才开课的直播间还不能进入
        d.findViewById(R.id.cd_bg).performClick();
        assertEquals("请在课程开课前30分钟进入", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(d).getNextStartedActivity());

        signUp(d, "20003", "恭喜你，报名成功");
        signUp(d, "20003", "你已报名");
    }

    @Test
    public void signUpRefusals() {
        LiveDetail d = upcoming("102");
        signUp(d, "", "请先登录");
        assertEquals(APLogin.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
        signUp(d, "20002", "请先成为会员才能报名");
        signUp(upcoming("105"), "20001", "请在开课30分钟前报名");
        // 104 限两人：两名会员报满后，再报（即使是重复）都是人数已满
        LiveDetail full = upcoming("104");
        signUp(full, "20001", "恭喜你，报名成功");
        signUp(full, "20003", "恭喜你，报名成功");
        signUp(full, "20001", "超过房间人数限制");
    }

    @Test
    public void recordedLessonOpensPlayerWhenLoggedIn() {
        LiveDetail d = open(new Intent().putExtra("zhong", "1").putExtra("roomid", "106")
                .putExtra("yiguankan", "126").putExtra("videourl", VIDEO));
        assertEquals(View.INVISIBLE, d.findViewById(R.id.c_d_baomin).getVisibility());
        assertEquals("126人已观看", text(d, R.id.c_d_renshu));
        d.findViewById(R.id.cd_bg).performClick();
        assertNull(shadowOf(d).getNextStartedActivity());
        login("20002", null);
        d.findViewById(R.id.cd_bg).performClick();
        Intent play = shadowOf(d).getNextStartedActivity();
        assertEquals(DianBoBoFang.class.getName(), play.getComponent().getClassName());
        assertEquals(VIDEO, play.getStringExtra("wurl"));
    }
}
