/*
 * Helpers shared by this package's tests: they create and log in a fresh account, read TextView
 * text from an activity or a row view, and name the next activity started.
 */
package com.example.hyairclass.myselfpackage;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.example.hyairclass.AppTestBase;

import static org.robolectric.Shadows.shadowOf;

/** 本包测试共用：注册新账号并登录，读界面文字和下一个界面。 */
abstract class MineTestBase extends AppTestBase {

    /** 在注册页注册一个新号码（密码pw1234），登录并返回uid */
    static String newUser(String phone) {
        String uid = register(phone, "pw1234");
        login(uid, phone);
        return uid;
    }

    /**
     * Assumes the view with this id is a TextView; any other view type throws ClassCastException.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(android.view.View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** 下一个启动的界面的类名 */
    static String next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        // Returns null when nothing was started, which callers assert directly.
        return i == null ? null : i.getComponent().getClassName();
    }
}
