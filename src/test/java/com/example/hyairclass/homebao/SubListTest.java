package com.example.hyairclass.homebao;

import static com.example.hyairclass.homebao.HomePagerTest.row;
import static com.example.hyairclass.homebao.HomePagerTest.started;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.hyairclass.AppTestBase;
import com.example.hyairclass.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SubListTest extends AppTestBase {

    private static SubList open(String what, String it) {
        Intent intent = new Intent(context(), SubList.class).putExtra("what", what).putExtra("it", it);
        return Robolectric.buildActivity(SubList.class, intent).setup().get();
    }

    @Test
    public void listsRoomsOfTheSubjectAndOpensOne() {
        SubList s = open("2", "数学");
        assertEquals("数学", ((TextView) s.findViewById(R.id.sub_top)).getText().toString());
        RecyclerView rv = s.findViewById(R.id.sublist_recyclerview);
        waitFor(() -> rv.getAdapter() != null);
        // 数学只有 101（未开课）、106、201（已结束）
        String[] names = {"一次函数入门", "导数的应用", "数学复习课"};
        assertEquals(names.length, rv.getAdapter().getItemCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((TextView) row(rv, i).findViewById(R.id.hlz_desc)).getText().toString());
        }
        assertEquals(View.INVISIBLE, s.findViewById(R.id.sb_tv_no).getVisibility());
        row(rv, 0).performClick();
        Intent detail = started(s, LiveDetail.class);
        assertEquals("101", detail.getStringExtra("roomid"));
        assertEquals("50", detail.getStringExtra("limitNum"));
    }

    @Test
    public void subjectWithoutRoomsShowsEmptyState() {
        SubList s = open("6", "生物");
        waitFor(() -> s.findViewById(R.id.sb_tv_no).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, s.findViewById(R.id.sb_iv_no).getVisibility());
        assertEquals(View.INVISIBLE, s.findViewById(R.id.sublist_recyclerview).getVisibility());
    }
}
