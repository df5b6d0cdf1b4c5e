/*
 * Tests the membership flow. A logged-in non-member opens the application form and sees it
 * prefilled from the profile stored earlier. They must pick a card type before submitting, and
 * they end up with one unpaid order because payment cannot complete in the test. The second test
 * covers the login guard and a member account's status text. Progress is detected by polling
 * screen text, a log tag and the orders list.
 */
package com.example.hyairclass.myselfpackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.example.hyairclass.R;
import com.example.hyairclass.loginandregister.APLogin;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class HuiYuanTest extends MineTestBase {

    @Test
    public void applyingSendsAPayRequestAndLeavesTheOrderUnpaid() throws Exception {
        String uid = newUser("13715880201");
        // 2010-01-01 12:00 UTC
        call("/UserCenter/setDetailInfo", "{\"id\":\"" + uid + "\",\"truename\":\"李雷\",\"sex\":\"1\","
                + "\"birthday\":\"1262347200\",\"grade_id\":\"8\",\"school_id\":\"5011\"}");
        HuiYuan hy = Robolectric.buildActivity(HuiYuan.class).setup().get();
        waitFor(() -> text(hy, R.id.hy_status).equals("您还不是会员"));
        hy.findViewById(R.id.hy_apply).performClick();
        Intent apply = shadowOf(hy).getNextStartedActivity();
        assertEquals(membershenqin.class.getName(), apply.getComponent().getClassName());

        membershenqin m = Robolectric.buildActivity(membershenqin.class, apply).setup().get();
        // The school name arrives last, so waiting for it means the whole form has loaded.
        waitFor(() -> text(m, R.id.huishen_school).equals("天宁区第一小学"));
        assertEquals("李雷", text(m, R.id.huishen_name));
        assertEquals("男", text(m, R.id.huishen_gender));
        assertEquals("2010-01-01", text(m, R.id.huishen_bir));
        assertEquals("江苏省常州市天宁区", text(m, R.id.huishen_address));
        assertEquals("八年级", text(m, R.id.huishen_grade));

        m.findViewById(R.id.huiyuan_commit).performClick();
        // Submitting before choosing a card type is refused locally.
        assertEquals("请选择年卡类型", ShadowToast.getTextOfLatestToast());
        m.findViewById(R.id.huiyuan_xuanqixian).performClick();
        Dialog type = ShadowDialog.getLatestDialog();
        // mem_ernian selects the two-year card and mem_type_certain confirms it, giving the ￥2400
        // label.
        type.findViewById(R.id.mem_ernian).performClick();
        type.findViewById(R.id.mem_type_certain).performClick();
        assertEquals("二年期会员卡 ￥2400", text(m, R.id.huishen_nianxian));
        m.findViewById(R.id.huiyuan_commit).performClick();
        // 下单、取到支付参数后交给微信（签名在调起前记入日志）
        waitFor(() -> !ShadowLog.getLogsForTag("signjj是什么aa").isEmpty());

        // 没有微信付不了款：订单未支付，仍不是会员
        MyOrder mo = Robolectric.buildActivity(MyOrder.class).setup().get();
        ListView lv = mo.findViewById(R.id.mo_lv);
        waitFor(() -> lv.getAdapter() != null);
        // Exactly one order, for ￥2400 and unfinished, shows the payment never completed.
        assertEquals(1, lv.getAdapter().getCount());
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("￥2400", text(row, R.id.os_money));
        assertEquals("未完成", text(row, R.id.os_hadc_orwei));
        HuiYuan again = Robolectric.buildActivity(HuiYuan.class).setup().get();
        waitFor(() -> text(again, R.id.hy_status).equals("您还不是会员"));
    }

    @Test
    public void withoutLoginItOpensLoginAndAMemberSeesTheStatus() {
        HuiYuan hy = Robolectric.buildActivity(HuiYuan.class).setup().get();
        // Without a login, opening HuiYuan starts APLogin and shows 未登录; tapping apply starts
        // APLogin again.
        assertEquals(APLogin.class.getName(), next(hy));
        assertEquals("未登录", text(hy, R.id.hy_status));
        hy.findViewById(R.id.hy_apply).performClick();
        assertEquals(APLogin.class.getName(), next(hy));

        // Account 20001 is already a member in the backend.
        login("20001", "13900000001");
        HuiYuan member = Robolectric.buildActivity(HuiYuan.class).setup().get();
        waitFor(() -> text(member, R.id.hy_status).equals("您已是会员"));
    }
}
