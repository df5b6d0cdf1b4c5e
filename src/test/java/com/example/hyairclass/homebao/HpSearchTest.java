package com.example.hyairclass.homebao;

import static com.example.hyairclass.homebao.HomePagerTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.hyairclass.R;
import com.example.hyairclass.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HpSearchTest extends AppTestBase {
    private HpSearch s;

    /** 输入关键词点“搜索”，等新结果，返回每行的课程名。 */
    private List<String> search(String key) {
        ListView lv = s.findViewById(R.id.hp_lv);
        ListAdapter old = lv.getAdapter();
        ((EditText) s.findViewById(R.id.hp_s_input)).setText(key);
        s.findViewById(R.id.hp_filter).performClick();
        waitFor(() -> lv.getAdapter() != old);
        return column(R.id.kc_name);
    }

    private List<String> column(int field) {
        ListView lv = s.findViewById(R.id.hp_lv);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            rows.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(field)).getText().toString());
        }
        return rows;
    }

    /** 点年级或学科行里写着 label 的标签。 */
    private void chip(int list, String label) {
        RecyclerView rv = s.findViewById(list);
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            rv.scrollToPosition(i);
            TextView t = (TextView) ((android.view.ViewGroup) row(rv, i)).getChildAt(0);
            if (t.getText().toString().equals(label)) {
                row(rv, i).performClick();
                return;
            }
        }
        throw new AssertionError(label);
    }

    @Test
    public void searchesLiveRoomsByTeacher() {
        s = Robolectric.buildActivity(HpSearch.class).setup().get();
        // 默认：按老师、直播
        assertEquals(Arrays.asList("一次函数入门", "导数的应用", "数学复习课"), search("张明"));
        assertEquals(Arrays.asList("名师： 张明", "名师： 张明", "名师： 张明"), column(R.id.kc_teacher));
        assertEquals(Arrays.asList("数学", "数学", "数学"), column(R.id.kc_sub));
    }

    @Test
    public void conditionTypeAndChipsNarrowTheSearch() {
        s = Robolectric.buildActivity(HpSearch.class).setup().get();
        // 课程名 + 点播
        s.findViewById(R.id.hp_s_kemin).performClick();
        s.findViewById(R.id.hp_s_dian).performClick();
        assertEquals(Arrays.asList("浮力"), search("浮力"));
        // 同一关键词按老师查不到；陈刚的直播：105 化学高一、104 物理九年级、109 物理八年级、110 化学高三
        s.findViewById(R.id.hp_s_tea).performClick();
        assertEquals(0, search("浮力").size());
        s.findViewById(R.id.hp_s_live).performClick();
        assertEquals(Arrays.asList("化学方程式配平", "欧姆定律", "浮力", "有机化学基础"), search("陈刚"));
        // 日期：104 开课那天的直播都在那一天
        String day = column(R.id.kc_time).get(1).substring(0, 10);
        s.findViewById(R.id.hp_s_date).performClick();
        assertTrue(search(day).contains("欧姆定律"));
        for (String time : column(R.id.kc_time)) {
            assertTrue(time, time.startsWith(day));
        }
        // 学科、年级标签
        s.findViewById(R.id.hp_s_tea).performClick();
        chip(R.id.hp_searchbysub, "物理");
        assertEquals(Arrays.asList("欧姆定律", "浮力"), search("陈刚"));
        chip(R.id.hp_searchbygrade, "八年级");
        assertEquals(Arrays.asList("浮力"), search("陈刚"));
        chip(R.id.hp_searchbysub, "全部");
        chip(R.id.hp_searchbygrade, "高三");
        assertEquals(Arrays.asList("有机化学基础"), search("陈刚"));
    }

    @Test
    public void emptyKeywordIsRefused() {
        s = Robolectric.buildActivity(HpSearch.class).setup().get();
        long searches = backend.log().stream().filter(l -> l.contains("/search")).count();
        s.findViewById(R.id.hp_filter).performClick();
        assertEquals("请输入查询条件", ShadowToast.getTextOfLatestToast());
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        assertEquals(searches, backend.log().stream().filter(l -> l.contains("/search")).count());
        assertNull(((ListView) s.findViewById(R.id.hp_lv)).getAdapter());
    }
}
