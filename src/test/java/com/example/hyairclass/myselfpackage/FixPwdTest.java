/*
 * Tests changing the password: a logged-in user who gives the right old password and a new one
 * gets a success toast and the screen closes. The new password then works for password login.
 * Empty fields are refused locally without a request, and a wrong old password is refused by the
 * server.
 */
package com.example.hyairclass.myselfpackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.example.hyairclass.AppTestBase;
import com.example.hyairclass.R;
import com.example.hyairclass.loginandregister.APLogin;
import com.example.hyairclass.mainfragment.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class FixPwdTest extends AppTestBase {

    /**
     * Registers the phone with pwd, logs in as the new uid and opens FixPwd.
     */
    private FixPwd open(String phone, String pwd) {
        String uid = register(phone, pwd);
        login(uid, phone);
        return Robolectric.buildActivity(FixPwd.class).setup().get();
    }

    @Test
    public void changesThePasswordAndCloses() {
        FixPwd fix = open("13610000041", "old041");
        type(fix, R.id.fp_oldpwd, "old041");
        type(fix, R.id.fp_newpwd, "new041");
        fix.findViewById(R.id.fp_commit).performClick();
        waitForToast("密码修改成功");
        assertTrue(fix.isFinishing());

        // 服务器里已是新密码
        APLogin login = Robolectric.buildActivity(APLogin.class).setup().get();
        type(login, R.id.ap_login_inputohone, "13610000041");
        type(login, R.id.ap_login_pwd, "new041");
        login.findViewById(R.id.ap_login_login).performClick();
        assertEquals(MainActivity.class.getName(), waitForStarted(login).getComponent().getClassName());
    }

    @Test
    public void refusesEmptyFieldsWithoutARequestAndAWrongOldPassword() {
        FixPwd fix = open("13610000042", "old042");
        // Toasts shown before this point are counted out, so only the two local refusals below are
        // measured.
        int toasts = ShadowToast.shownToastCount();
        type(fix, R.id.fp_newpwd, "new042");
        fix.findViewById(R.id.fp_commit).performClick();
        type(fix, R.id.fp_oldpwd, "wrong");
        type(fix, R.id.fp_newpwd, "");
        fix.findViewById(R.id.fp_commit).performClick();
        // An empty old password and then an empty new password give two refusals, both with the
        // same prompt.
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        assertEquals("请输入原密码和新密码", ShadowToast.getTextOfLatestToast());

        type(fix, R.id.fp_newpwd, "new042");
        fix.findViewById(R.id.fp_commit).performClick();
        waitForToast("原密码错误");
        assertFalse(fix.isFinishing());
        // 只有最后一次发出了请求
        assertEquals(1, backend.log().stream().filter(l -> l.contains("/user/changePwd") && l.contains("\"new042\"")).count());
    }
}
