package com.example.hyairclass.myselfpackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.example.hyairclass.AppTestBase;
import com.example.hyairclass.R;
import com.example.hyairclass.loginandregister.APLogin;
import com.example.hyairclass.mainfragment.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class UpdatePhoneTest extends AppTestBase {

    private UpdatePhone open(String phone, String pwd) {
        String uid = register(phone, pwd);
        login(uid, phone);
        return Robolectric.buildActivity(UpdatePhone.class).setup().get();
    }

    @Test
    public void changesThePhoneWithTheCodeSentToTheNewNumber() {
        UpdatePhone up = open("13610000031", "pw0031");
        assertEquals("13610000031", ((TextView) up.findViewById(R.id.upp_tv_phone)).getText().toString());
        type(up, R.id.upp_et_newphone, "13610000032");
        up.findViewById(R.id.up_getyan).performClick();
        assertFalse(up.findViewById(R.id.up_getyan).isEnabled());
        type(up, R.id.upp_et_safe, waitForCode("13610000032", 1));
        type(up, R.id.upp_et_pwd, "pw0031");
        up.findViewById(R.id.upp_comit).performClick();
        waitForToast("恭喜你修改成功");

        // 服务器里号码已换：旧号码不存在，新号码能用密码登录
        APLogin login = Robolectric.buildActivity(APLogin.class).setup().get();
        type(login, R.id.ap_login_inputohone, "13610000031");
        type(login, R.id.ap_login_pwd, "pw0031");
        login.findViewById(R.id.ap_login_login).performClick();
        waitForToast("该账号还未被注册");
        type(login, R.id.ap_login_inputohone, "13610000032");
        login.findViewById(R.id.ap_login_login).performClick();
        assertEquals(MainActivity.class.getName(), waitForStarted(login).getComponent().getClassName());
    }

    @Test
    public void refusesAShortNumberWrongPasswordWrongCodeAndATakenNumber() {
        UpdatePhone up = open("13610000033", "pw0033");
        type(up, R.id.upp_et_newphone, "1361000003");
        up.findViewById(R.id.up_getyan).performClick();
        assertEquals("请输入11位有效电话号码", ShadowToast.getTextOfLatestToast());
        assertTrue(up.findViewById(R.id.up_getyan).isEnabled());

        type(up, R.id.upp_et_newphone, "13610000034");
        type(up, R.id.upp_et_safe, "1234");
        type(up, R.id.upp_et_pwd, "wrong");
        up.findViewById(R.id.upp_comit).performClick();
        waitForToast("密码错误");
        type(up, R.id.upp_et_pwd, "pw0033");
        up.findViewById(R.id.upp_comit).performClick();
        waitForToast("验证码填写错误");
        type(up, R.id.upp_et_newphone, "13900000002");
        up.findViewById(R.id.upp_comit).performClick();
        waitForToast("该手机号已被注册");
        assertEquals(0, codes("1361000003").size() + codes("13610000034").size());
    }
}
