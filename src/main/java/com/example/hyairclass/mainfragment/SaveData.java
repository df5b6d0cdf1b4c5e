/*
 * Wraps an Activity to read login values from the private SharedPreferences file hyzhangmi. It
 * also offers a static helper that formats a Unix timestamp given in seconds as a date string.
 */
package com.example.hyairclass.mainfragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SaveData {

    /**
     * Null when the no-argument constructor is used; getUid and getAcc then hit a
     * NullPointerException inside their try and return an empty string.
     */
    Activity mActivity;

    public SaveData() {
    }

    public SaveData(Activity mActivity) {
        this.mActivity = mActivity;
    }

    //获取uid
    public String getUid() {
        String uid = "";
        try {
            SharedPreferences sharedPreferences = mActivity.getSharedPreferences("hyzhangmi", Context.MODE_PRIVATE); //私有数据
            //获取uid
            String account = sharedPreferences.getString("account", "");
            String pwd = sharedPreferences.getString("pwd", "");
            uid = sharedPreferences.getString("uid", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns an empty string when no uid was stored or when the read failed.
        return uid;
    }
    //获取账号
    public String getAcc() {
        String account = "";
        try {
            SharedPreferences sharedPreferences = mActivity.getSharedPreferences("hyzhangmi", Context.MODE_PRIVATE); //私有数据
            account = sharedPreferences.getString("account", "");
            String pwd = sharedPreferences.getString("pwd", "");
            String uid = sharedPreferences.getString("uid", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return account;
    }

    //时间戳转时间
    public static String timeStamp2Date(String seconds,String format) {
        // A null, empty or literal "null" string yields an empty result; other non-numeric text
        // still throws NumberFormatException from Long.valueOf.
        if(seconds == null || seconds.isEmpty() || seconds.equals("null")){
            return "";
        }
        if(format == null || format.isEmpty()){
            format = "yyyy-MM-dd HH:mm:ss";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        // Appending three zeros turns seconds into milliseconds for Date, e.g. "60" becomes 60000
        // ms, one minute after the epoch; the output uses the device's default time zone.
        return sdf.format(new Date(Long.valueOf(seconds+"000")));
    }
}
