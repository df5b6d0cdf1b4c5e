package com.example.hyairclass.homebao;

import static com.example.hyairclass.homebao.HomePagerTest.row;
import static com.example.hyairclass.homebao.HomePagerTest.started;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.hyairclass.AppTestBase;
import com.example.hyairclass.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

public class DianBoListTest extends AppTestBase {
    private DianBoList d;
    private RecyclerView re;

    private void openAll() {
        d = Robolectric.buildActivity(DianBoList.class).setup().get();
        re = d.findViewById(R.id.dianlist_recyclerview);
        waitFor(() -> re.getAdapter() != null);
        assertEquals(6, re.getAdapter().getItemCount());
    }

    /** 打开年级或学科弹窗，点选写着 label 的一项，等服务器回答。 */
    private void choose(int filter, String label) {
        int before = re.getAdapter().getItemCount();
        View empty = d.findViewById(R.id.dball_tv_no);
        int emptyBefore = empty.getVisibility();
        d.findViewById(filter).performClick();
        ArrayList<View> found = new ArrayList<>();
        shadowOf(context()).getLatestPopupWindow().getContentView()
                .findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (((TextView) v).getText().toString().equals(label)) {
                v.performClick();
            }
        }
        waitFor(() -> re.getAdapter().getItemCount() != before || empty.getVisibility() != emptyBefore);
    }

    private String text(int position, int id) {
        return ((TextView) row(re, position).findViewById(id)).getText().toString();
    }

    @Test
    public void listsAllRecordedLessonsAndOpensOne() {
        openAll();
        assertEquals(View.GONE, d.findViewById(R.id.dball_tv_no).getVisibility());
        assertEquals("导数的应用（下）", text(0, R.id.hlz_desc));
        assertEquals("张明", text(0, R.id.hlz_name));
        row(re, 0).performClick();
        Intent detail = started(d, LiveDetail.class);
        assertEquals("106", detail.getStringExtra("roomid"));
        assertEquals("https://api.vodclass.example/video/106-2.mp4", detail.getStringExtra("videourl"));
        assertEquals("1", detail.getStringExtra("zhong"));
        assertEquals("98", detail.getStringExtra("yiguankan"));
    }

    @Test
    public void gradeFilterShowsThatGradesLessons() {
        openAll();
        // 高二（11）有 106 的两节课；学科 11 没有课
        choose(R.id.dianbo_grade, "高二");
        assertEquals(2, re.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, re.getVisibility());
        assertEquals("高二", text(0, R.id.hlz_biao1));
        assertEquals("高二", text(1, R.id.hlz_biao1));
    }

    @Test
    public void subjectFilterAndEmptyState() {
        openAll();
        choose(R.id.dianbo_subject, "物理");
        assertEquals(1, re.getAdapter().getItemCount());
        assertEquals("浮力", text(0, R.id.hlz_desc));
        // 生物没有点播课：显示暂无数据
        choose(R.id.dianbo_subject, "生物");
        assertEquals(View.VISIBLE, d.findViewById(R.id.dball_tv_no).getVisibility());
        assertEquals(View.VISIBLE, d.findViewById(R.id.dball_no).getVisibility());
        assertEquals(View.GONE, re.getVisibility());
        // 再选有课的学科，列表回来
        choose(R.id.dianbo_subject, "化学");
        assertEquals(View.VISIBLE, re.getVisibility());
        assertEquals("有机化学基础", text(0, R.id.hlz_desc));
    }
}
