package com.example.hyairclass.myselfpackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.example.hyairclass.R;
import com.zyyoona7.wheel.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDateTime;
import java.time.ZoneId;

public class ShiMinRenZhengTest extends MineTestBase {

    private static Dialog open(ShiMinRenZheng sm, int row) {
        sm.findViewById(row).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void filledFormIsSavedAndRefilledWithA2010Birthday() throws Exception {
        String uid = newUser("13715880501");
        call("/UserCenter/setDetailInfo", "{\"id\":\"" + uid + "\",\"grade_id\":\"7\"}");
        ShiMinRenZheng sm = Robolectric.buildActivity(ShiMinRenZheng.class).setup().get();
        waitFor(() -> text(sm, R.id.sm_hui_grade).equals("七年级"));

        Dialog d = open(sm, R.id.sm_realname);
        ((EditText) d.findViewById(R.id.name_input)).setText("韩梅梅");
        d.findViewById(R.id.name_quedin).performClick();
        open(sm, R.id.sm_upgender).findViewById(R.id.gender_women).performClick();
        d = open(sm, R.id.sm_birthday);
        ((WheelView<?>) d.findViewById(R.id.birthday_nian)).setSelectedItemPosition(70);
        ((WheelView<?>) d.findViewById(R.id.birthday_yue)).setSelectedItemPosition(2);
        ((WheelView<?>) d.findViewById(R.id.birthday_ri)).setSelectedItemPosition(14);
        d.findViewById(R.id.bir_certain).performClick();
        assertEquals("2010-3-15", text(sm, R.id.bir_hui));

        // 地区轮子默认停在江苏省常州市天宁区
        d = open(sm, R.id.shimin_toaddress);
        WheelView<?> town = d.findViewById(R.id.whellqu);
        waitFor(() -> town.getSelectedItemData() != null);
        d.findViewById(R.id.address_certain).performClick();
        assertEquals("江苏省常州市天宁区", text(sm, R.id.sm_hui_address));
        waitFor(() -> sm.schoolInfo != null);
        ListView schools = open(sm, R.id.sm_school).findViewById(R.id.ss_lv);
        assertEquals(2, schools.getAdapter().getCount());
        schools.performItemClick(schools.getAdapter().getView(1, null, schools), 1, 0);
        assertEquals("天宁区第二中学", text(sm, R.id.sm_scname));
        open(sm, R.id.sm_grade).findViewById(R.id.sg_10).performClick();
        sm.findViewById(R.id.sm_commit).performClick();
        waitForToast("恭喜你认证成功！");
        assertTrue(sm.isFinishing());

        // 生日按秒发送
        long seconds = LocalDateTime.of(2010, 3, 15, 20, 25).atZone(ZoneId.systemDefault()).toEpochSecond();
        assertTrue(backend.log().contains("HTTP POST /UserCenter/setDetailInfo {\"id\":\"" + uid
                + "\",\"truename\":\"韩梅梅\",\"sex\":\"0\",\"birthday\":\"" + seconds
                + "\",\"grade_id\":\"10\",\"school_id\":\"5012\"}"));
        // 再打开时从服务器回显，姓名不能再改
        ShiMinRenZheng again = Robolectric.buildActivity(ShiMinRenZheng.class).setup().get();
        waitFor(() -> text(again, R.id.hui_name).equals("韩梅梅"));
        assertEquals("女", text(again, R.id.sm_huigender));
        assertEquals("2010-03-15", text(again, R.id.bir_hui));
        assertEquals("江苏省常州市天宁区", text(again, R.id.sm_hui_address));
        assertEquals("天宁区第二中学", text(again, R.id.sm_scname));
        assertEquals("高一", text(again, R.id.sm_hui_grade));
        assertFalse(again.findViewById(R.id.sm_realname).isClickable());
        assertEquals(View.INVISIBLE, again.findViewById(R.id.shimin_biao1).getVisibility());
    }

    @Test
    public void addressCanBeChosenBeforeTheAreasLoadAndAgainAfter() {
        login("20002", "13900000002");
        ShiMinRenZheng sm = Robolectric.buildActivity(ShiMinRenZheng.class).setup().get();
        // 地区还没载入时点确定：什么也不选
        Dialog d = open(sm, R.id.shimin_toaddress);
        d.findViewById(R.id.address_certain).performClick();
        WheelView<?> town = d.findViewById(R.id.whellqu);
        waitFor(() -> town.getSelectedItemData() != null);
        d.findViewById(R.id.address_certain).performClick();
        assertEquals("江苏省常州市天宁区", text(sm, R.id.sm_hui_address));

        // 再开一次：省份不重复，滑到最后一个省是江苏省
        Dialog again = open(sm, R.id.shimin_toaddress);
        WheelView<?> town2 = again.findViewById(R.id.whellqu);
        waitFor(() -> town2.getSelectedItemData() != null);
        ((WheelView<?>) again.findViewById(R.id.whellprovince)).setSelectedItemPosition(Integer.MAX_VALUE);
        again.findViewById(R.id.address_certain).performClick();
        assertEquals("江苏省常州市天宁区", text(sm, R.id.sm_hui_address));
    }

    @Test
    public void schoolListNeedsAnAreaFirst() {
        login("20002", "13900000002");
        ShiMinRenZheng sm = Robolectric.buildActivity(ShiMinRenZheng.class).setup().get();
        sm.findViewById(R.id.sm_school).performClick();
        assertEquals("该地区没有合作学校，请选择其他地区", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
