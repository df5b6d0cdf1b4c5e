package com.example.hyairclass.myselfpackage;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.example.hyairclass.AppTestBase;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;

import static org.robolectric.Shadows.shadowOf;

/** 本包测试共用：经后台注册新账号并登录，直接请求后台准备数据。 */
abstract class MineTestBase extends AppTestBase {

    static String call(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://api.lessons.example" + path).openConnection();
        if (body != null) {
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.getOutputStream().write(body.getBytes("UTF-8"));
        }
        return new String(c.getInputStream().readAllBytes(), "UTF-8");
    }

    /** 用短信验证码注册一个新号码，登录并返回uid */
    static String newUser(String phone) throws Exception {
        call("/user/sms", "{\"phone\":\"" + phone + "\",\"action\":\"register\"}");
        String code = "";
        for (String line : backend.log()) {
            if (line.startsWith("SMS to " + phone + ": code ")) {
                code = line.substring(line.length() - 4);
            }
        }
        String re = call("/user/register", "{\"phone\":\"" + phone + "\",\"password\":\"pw1234\",\"captcha\":\"" + code + "\"}");
        String uid = new JSONObject(re).getJSONObject("data").getString("uid");
        login(uid, phone);
        return uid;
    }

    static void login(String uid, String phone) {
        context().getSharedPreferences("hyzhangmi", 0).edit().putString("uid", uid).putString("account", phone).commit();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(android.view.View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** 下一个启动的界面的类名 */
    static String next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }
}
