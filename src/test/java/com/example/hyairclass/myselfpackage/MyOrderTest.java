/*
 * Tests the orders screen with membership orders created directly on the backend. Tabs filter
 * orders by status, only unpaid orders can be cancelled, and cancelled orders can be deleted. A
 * tab switch also reloads orders made after the screen opened. Each test opens the screen through
 * open() or by hand, then uses tab() to switch filters and wait for the expected count and first
 * amount, reading rows through the adapter.
 */
package com.example.hyairclass.myselfpackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.example.hyairclass.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MyOrderTest extends MineTestBase {
    private MyOrder mo;
    private ListView lv;

    /**
     * Creates one order per goods id, in the given order, before opening the screen; the adapter
     * exists only after the first load returns.
     */
    private void open(String phone, String... cards) throws Exception {
        String uid = newUser(phone);
        for (String goods : cards) {
            call("/UserCenter/vipApply", "{\"id\":\"" + uid + "\",\"goods_id\":\"" + goods + "\"}");
        }
        mo = Robolectric.buildActivity(MyOrder.class).setup().get();
        lv = mo.findViewById(R.id.mo_lv);
        waitFor(() -> lv.getAdapter() != null);
    }

    private View row(int i) {
        ListAdapter a = lv.getAdapter();
        return a.getView(i, null, lv);
    }

    /** 切到某个标签，等列表收到通知，换成期望的条数和首行金额 */
    private void tab(int id, int count, String firstMoney) {
        mo.findViewById(id).performClick();
        // Idling the main looper lets the click's handling run before polling starts.
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> count == 0 ? mo.findViewById(R.id.mo_no).getVisibility() == View.VISIBLE
                : lv.getVisibility() == View.VISIBLE && lv.getCount() == count
                && text(row(0), R.id.os_money).equals(firstMoney));
    }

    @Test
    public void tabsFilterByStatusAndOnlyUnpaidOrdersCanBeCancelled() throws Exception {
        // Goods 1 costs ￥1200 and goods 2 costs ￥2400; goods 2, ordered last, is listed first.
        open("13715880301", "1", "2");
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals("￥2400", text(row(0), R.id.os_money));
        assertEquals("未完成", text(row(0), R.id.os_hadc_orwei));
        assertEquals("两年会员卡", text(row(0), R.id.os_content));

        // Nothing is paid, so the completed tab is empty, while the unpaid tab holds both orders.
        tab(R.id.mo_hadcomplite, 0, null);
        tab(R.id.mo_weipay, 2, "￥2400");
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.os_wei_quxiao).getVisibility());
        row(0).findViewById(R.id.os_wei_quxiao).performClick();
        waitForToast("取消订单成功");
        // After cancelling the ￥2400 order, only the ￥1200 order remains unpaid.
        waitFor(() -> lv.getCount() == 1 && text(row(0), R.id.os_money).equals("￥1200"));

        // 已取消的订单只能删除或再次购买，不能再取消
        tab(R.id.mo_hadcancle, 1, "￥2400");
        assertEquals(View.INVISIBLE, row(0).findViewById(R.id.os_wei_quxiao).getVisibility());
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.os_yiquxiao_delete).getVisibility());

        tab(R.id.mo_all, 2, "￥2400");
        // In the all tab the cancelled ￥2400 order comes first and the unpaid one second.
        assertEquals("已取消", text(row(0), R.id.os_hadc_orwei));
        assertEquals("未完成", text(row(1), R.id.os_hadc_orwei));
    }

    @Test
    public void deletedOrderIsNoLongerListed() throws Exception {
        // Goods 3 costs ￥3600; goods 1, ordered last, is first at ￥1200.
        open("13715880302", "3", "1");
        tab(R.id.mo_weipay, 2, "￥1200");
        row(0).findViewById(R.id.os_wei_quxiao).performClick();
        waitForToast("取消订单成功");
        waitFor(() -> lv.getCount() == 1);
        tab(R.id.mo_hadcancle, 1, "￥1200");
        row(0).findViewById(R.id.os_yiquxiao_delete).performClick();
        waitForToast("删除订单成功");
        waitFor(() -> mo.findViewById(R.id.mo_no).getVisibility() == View.VISIBLE);
        // After the cancelled ￥1200 order is deleted, only the ￥3600 order remains.
        tab(R.id.mo_all, 1, "￥3600");
    }

    @Test
    public void ordersMadeAfterAnEmptyFirstLoadShowOnTheNextTab() throws Exception {
        String uid = newUser("13715880303");
        mo = Robolectric.buildActivity(MyOrder.class).setup().get();
        lv = mo.findViewById(R.id.mo_lv);
        // The first load finds no orders and shows mo_no.
        waitFor(() -> mo.findViewById(R.id.mo_no).getVisibility() == View.VISIBLE);
        // The order is made after the screen has loaded, so only the tab switch can show it.
        call("/UserCenter/vipApply", "{\"id\":\"" + uid + "\",\"goods_id\":\"1\"}");
        tab(R.id.mo_weipay, 1, "￥1200");
    }

    @Test
    public void withoutLoginTheOrdersCloseWithAPrompt() {
        // Without a login the screen finishes at once with a please-log-in toast.
        MyOrder m = Robolectric.buildActivity(MyOrder.class).setup().get();
        assertTrue(m.isFinishing());
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
    }
}
