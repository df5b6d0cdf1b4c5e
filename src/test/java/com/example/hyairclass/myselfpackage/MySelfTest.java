/*
 * Tests the Mine tab inside MainActivity. When logged in, it shows the nickname and each account
 * row opens its screen. When logged out, it shows the login prompt and opens login when tapped,
 * while the profile, phone and password rows only show a toast. openMine builds MainActivity and
 * switches to the Mine tab before each test's checks.
 */
package com.example.hyairclass.myselfpackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.TextView;

import com.example.hyairclass.R;
import com.example.hyairclass.loginandregister.APLogin;
import com.example.hyairclass.mainfragment.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MySelfTest extends MineTestBase {

    private MainActivity openMine() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.frg_dianwode).performClick();
        return main;
    }

    @Test
    public void loggedInShowsNicknameAndRowsOpenTheScreens() {
        login("20002", "13900000002");
        MainActivity main = openMine();
        TextView nick = main.findViewById(R.id.weideng_biandeng);
        // Account 20002's nickname loads asynchronously, so the test waits for it.
        waitFor(() -> nick.getText().toString().equals("普通同学"));
        // Each pair holds a row id and the activity class that row must start.
        Object[][] rows = {{R.id.to_self_info, Self_Info.class}, {R.id.mp_upphone, UpdatePhone.class},
                {R.id.mp_uppwd, FixPwd.class}, {R.id.mp_toorder, MyOrder.class},
                {R.id.ms_huiyuan, HuiYuan.class}, {R.id.mp_set, SetDetail.class}};
        for (Object[] row : rows) {
            main.findViewById((Integer) row[0]).performClick();
            assertEquals(((Class<?>) row[1]).getName(), next(main));
        }
    }

    @Test
    public void loggedOutShowsLoginPromptAndGuardsAccountRows() {
        MainActivity main = openMine();
        assertEquals("登录/注册", text(main, R.id.weideng_biandeng));
        main.findViewById(R.id.weideng_biandeng).performClick();
        assertEquals(APLogin.class.getName(), next(main));
        // 个人信息、换手机号、改密码要先登录
        for (int id : new int[]{R.id.to_self_info, R.id.mp_upphone, R.id.mp_uppwd}) {
            // Reset so that the prompt read below must come from this click.
            ShadowToast.reset();
            main.findViewById(id).performClick();
            assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
            // next returns null here, so no screen was started.
            assertNull(next(main));
        }
    }
}
