/*
 * Tests password login: a successful login starts MainActivity and stores the uid in SaveData. The
 * phone number, but not the password, is kept for the next visit. The second test toggles password
 * visibility and then walks through the rejections. These run from a missing password caught
 * locally to a wrong password and an unknown number reported by the server.
 */
package com.example.hyairclass.loginandregister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;

import com.example.hyairclass.AppTestBase;
import com.example.hyairclass.R;
import com.example.hyairclass.mainfragment.MainActivity;
import com.example.hyairclass.mainfragment.SaveData;

import org.junit.Test;
import org.robolectric.Robolectric;

public class APLoginTest extends AppTestBase {

    @Test
    public void logsInWithThePasswordAndRefillsTheAccount() {
        String phone = "13610000011";
        // register() returns the new account's uid, which must later equal what SaveData holds.
        String uid = register(phone, "pw0011");
        APLogin login = Robolectric.buildActivity(APLogin.class).setup().get();
        type(login, R.id.ap_login_inputohone, phone);
        type(login, R.id.ap_login_pwd, "pw0011");
        login.findViewById(R.id.ap_login_login).performClick();
        assertEquals(MainActivity.class.getName(), waitForStarted(login).getComponent().getClassName());
        assertEquals(uid, new SaveData(login).getUid());

        // 再次打开时填回上次的账号；密码不存
        assertFalse(context().getSharedPreferences("hyzhangmi", 0).contains("pwd"));
        APLogin again = Robolectric.buildActivity(APLogin.class).setup().get();
        assertEquals(phone, ((EditText) again.findViewById(R.id.ap_login_inputohone)).getText().toString());
        assertEquals("", ((EditText) again.findViewById(R.id.ap_login_pwd)).getText().toString());
    }

    @Test
    public void refusesBadInputAndShowsOrHidesThePassword() {
        APLogin login = Robolectric.buildActivity(APLogin.class).setup().get();
        EditText pwd = login.findViewById(R.id.ap_login_pwd);
        // ap_login_zhenorbi toggles visibility: the first click shows plain text with ap_login_eye
        // shown and ap_login_eyezhen hidden, and the second restores the dots.
        login.findViewById(R.id.ap_login_zhenorbi).performClick();
        assertSame(HideReturnsTransformationMethod.getInstance(), pwd.getTransformationMethod());
        assertEquals(View.VISIBLE, login.findViewById(R.id.ap_login_eye).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.ap_login_eyezhen).getVisibility());
        login.findViewById(R.id.ap_login_zhenorbi).performClick();
        assertSame(PasswordTransformationMethod.getInstance(), pwd.getTransformationMethod());
        assertEquals(View.GONE, login.findViewById(R.id.ap_login_eye).getVisibility());

        type(login, R.id.ap_login_inputohone, "13900000002");
        // A phone with an empty password field is refused with the fill-in prompt.
        login.findViewById(R.id.ap_login_login).performClick();
        waitForToast("请填写正确的手机号及密码");
        type(login, R.id.ap_login_pwd, "wrong");
        login.findViewById(R.id.ap_login_login).performClick();
        waitForToast("密码填写错误");
        // The password field still holds "wrong", so this never-registered number is refused as
        // not registered.
        type(login, R.id.ap_login_inputohone, "13610000012");
        login.findViewById(R.id.ap_login_login).performClick();
        waitForToast("该账号还未被注册");
        // ap_login_clear empties the phone field; the uid stays empty because no attempt here
        // logged in.
        login.findViewById(R.id.ap_login_clear).performClick();
        assertEquals("", ((EditText) login.findViewById(R.id.ap_login_inputohone)).getText().toString());
        assertEquals("", new SaveData(login).getUid());
    }
}
