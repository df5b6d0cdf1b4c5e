/*
 * Tests SMS-code login against the test backend. The get-code button counts down for sixty seconds
 * while disabled, and a code delivered to a registered number logs in and stores its uid. The
 * second test covers local checks that send nothing, server refusals for an unregistered number
 * and a wrong code, and the daily cap of ten codes per number. The test advances the main looper
 * by hand so the countdown can be read at exact moments.
 */
package com.example.hyairclass.loginandregister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.example.hyairclass.AppTestBase;
import com.example.hyairclass.R;
import com.example.hyairclass.mainfragment.MainActivity;
import com.example.hyairclass.mainfragment.SaveData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class LoginTest extends AppTestBase {

    @Test
    public void logsInWithTheSmsCodeAfterTheCountdown() {
        String phone = "13610000021";
        String uid = register(phone, "pw0021");
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        TextView get = login.findViewById(R.id.login_getyan);
        type(login, R.id.login_inputohone, phone);
        get.performClick();
        // 倒计时：显示秒数，不能点，60秒后恢复
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("60秒", get.getText().toString());
        assertFalse(get.isEnabled() || get.isClickable());
        // After 30 of the 60 seconds the label reads 30秒; after the other 30 the original label
        // and clickability return.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("30秒", get.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("获取验证码", get.getText().toString());
        assertTrue(get.isEnabled() && get.isClickable());

        // This is the second code for the number, since register() used the first.
        type(login, R.id.login_yan, waitForCode(phone, 2));
        login.findViewById(R.id.login_login).performClick();
        assertEquals(MainActivity.class.getName(), waitForStarted(login).getComponent().getClassName());
        assertEquals(uid, new SaveData(login).getUid());
    }

    @Test
    public void refusesBadInputWrongCodesAndTheEleventhCodeOfTheDay() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        TextView get = login.findViewById(R.id.login_getyan);
        // Ten digits is not a valid number, so no code is requested and the button stays enabled.
        type(login, R.id.login_inputohone, "1361000002");
        get.performClick();
        assertEquals("请输入有效的手机号码", ShadowToast.getTextOfLatestToast());
        assertTrue(get.isEnabled());
        type(login, R.id.login_inputohone, "13610000022");
        // A three-digit code is also refused locally; serverSaw then confirms that neither number
        // reached the server.
        type(login, R.id.login_yan, "123");
        login.findViewById(R.id.login_login).performClick();
        assertEquals("请输入有效的手机号码和验证码", ShadowToast.getTextOfLatestToast());
        assertFalse(serverSaw("\"1361000002\"") || serverSaw("13610000022"));

        // A well-formed code for a number with no account is refused by the server.
        type(login, R.id.login_yan, "1234");
        login.findViewById(R.id.login_login).performClick();
        waitForToast("该账号还未被注册");
        String phone = "13610000023";
        register(phone, "pw0023");
        type(login, R.id.login_inputohone, phone);
        // The number is now registered but was never sent code 1234, so the server refuses it and
        // no uid is stored.
        login.findViewById(R.id.login_login).performClick();
        waitForToast("验证码错误或已过期");
        assertEquals("", new SaveData(login).getUid());

        // 每个号码每天最多10条验证码（注册已用1条）
        for (int n = 2; n <= 10; n++) {
            get.performClick();
            waitForCode(phone, n);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        }
        // The eleventh request of the day is refused, and the server still holds exactly ten codes
        // for the number.
        get.performClick();
        waitForToast("每日最多可获取10次验证码");
        assertEquals(10, codes(phone).size());
    }
}
