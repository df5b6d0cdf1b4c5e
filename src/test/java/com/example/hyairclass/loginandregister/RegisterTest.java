/*
 * Tests the registration screen: a valid phone, the code the server sent and a password create an
 * account and close the screen. The second test first checks that malformed input is refused
 * locally without any request, counting toasts to prove it. It then checks that the server refuses
 * a code it never sent and a number already registered, leaving the screen open.
 */
package com.example.hyairclass.loginandregister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.example.hyairclass.AppTestBase;
import com.example.hyairclass.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class RegisterTest extends AppTestBase {

    @Test
    public void registersANewPhoneWithTheCodeFromTheServer() {
        String phone = "13610000001";
        Register reg = Robolectric.buildActivity(Register.class).setup().get();
        type(reg, R.id.reg_phone, phone);
        reg.findViewById(R.id.reg_getyan).performClick();
        // Requesting a code disables the button while its countdown runs.
        assertFalse(reg.findViewById(R.id.reg_getyan).isEnabled());
        // waitForCode(phone, 1) waits for the first code the server sent to this number.
        type(reg, R.id.reg_yan, waitForCode(phone, 1));
        type(reg, R.id.reg_pwd, "pw0001");
        reg.findViewById(R.id.reg_register).performClick();
        waitForToast("注册成功");
        assertTrue(reg.isFinishing());
        assertTrue(serverSaw("registered " + phone + " as uid "));
    }

    @Test
    public void refusesBadInputATakenNumberAndAWrongCode() {
        String phone = "13610000002";
        Register reg = Robolectric.buildActivity(Register.class).setup().get();
        // 本地检查：号码不是11位、验证码不是4位、密码为空，都不发请求
        type(reg, R.id.reg_phone, "1361000000");
        reg.findViewById(R.id.reg_getyan).performClick();
        assertEquals("请输入有效的手机号码", ShadowToast.getTextOfLatestToast());
        assertTrue(reg.findViewById(R.id.reg_getyan).isEnabled());
        reg.findViewById(R.id.reg_register).performClick();
        type(reg, R.id.reg_phone, phone);
        type(reg, R.id.reg_yan, "123");
        type(reg, R.id.reg_pwd, "pw0002");
        reg.findViewById(R.id.reg_register).performClick();
        type(reg, R.id.reg_yan, "1234");
        type(reg, R.id.reg_pwd, "");
        reg.findViewById(R.id.reg_register).performClick();
        // Four toasts were shown: bad phone on get-code, bad phone on register, three-digit code,
        // and empty password; the last one sets the latest text.
        assertEquals(4, ShadowToast.shownToastCount());
        assertEquals("请填写正确的手机号、验证码及密码", ShadowToast.getTextOfLatestToast());
        assertFalse(serverSaw("\"1361000000\"") || serverSaw(phone));

        // 服务器拒绝：没收到过的验证码，已注册的号码
        type(reg, R.id.reg_pwd, "pw0002");
        reg.findViewById(R.id.reg_register).performClick();
        waitForToast("验证码错误或已过期");
        // 13900000002 is already registered in the backend, so the server refuses it.
        type(reg, R.id.reg_phone, "13900000002");
        reg.findViewById(R.id.reg_register).performClick();
        waitForToast("该手机号已被注册");
        assertFalse(reg.isFinishing());
        assertFalse(serverSaw("registered " + phone));
    }
}
