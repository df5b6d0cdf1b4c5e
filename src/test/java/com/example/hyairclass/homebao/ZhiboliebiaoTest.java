/*
 * Opens the full live-room list, waits for its adapter, and checks that every room is listed and
 * the empty hint stays hidden. It also checks that the second row's text is right and that
 * clicking it launches the room's detail. Row lookup and the started-activity check reuse static
 * helpers from HomePagerTest, so a row click is verified through the intent it launches rather
 * than through the screen it opens.
 */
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

public class ZhiboliebiaoTest extends AppTestBase {

    @Test
    public void listsAllLiveRoomsAndOpensOne() {
        zhiboliebiao z = Robolectric.buildActivity(zhiboliebiao.class).setup().get();
        RecyclerView rv = z.findViewById(R.id.zbl_recyclerview);
        waitFor(() -> rv.getAdapter() != null);
        // 全部 12 个直播间（首页只显示 4 个），第二个是 20 分钟后开课的 103
        assertEquals(12, rv.getAdapter().getItemCount());
        // zbl_tv_no is the no-rooms hint; with 12 rooms listed it must stay INVISIBLE.
        assertEquals(View.INVISIBLE, z.findViewById(R.id.zbl_tv_no).getVisibility());
        View row = row(rv, 1);
        assertEquals("英语阅读理解", ((TextView) row.findViewById(R.id.hlz_desc)).getText().toString());
        assertEquals("王芳", ((TextView) row.findViewById(R.id.hlz_name)).getText().toString());
        assertEquals("八年级", ((TextView) row.findViewById(R.id.hlz_biao1)).getText().toString());
        // The click must produce an intent for LiveDetail carrying the room's id, zhong and
        // limitNum as string extras.
        row.performClick();
        Intent detail = started(z, LiveDetail.class);
        assertEquals("103", detail.getStringExtra("roomid"));
        assertEquals("2", detail.getStringExtra("zhong"));
        assertEquals("30", detail.getStringExtra("limitNum"));
    }
}
