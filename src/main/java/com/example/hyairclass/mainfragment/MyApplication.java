/*
 * Application subclass that initialises the Fresco image library once when the process starts,
 * before any activity is created.
 */
package com.example.hyairclass.mainfragment;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;

public class MyApplication extends Application {
    @Override
    public void onCreate() {    //初始化Fresco
        super.onCreate();

        Fresco.initialize(this);
    }
}
