/*
 * Membership center that shows whether the logged-in user is a member. onCreate binds the views
 * and sends a user with no stored uid to APLogin. onResume runs each time the screen becomes
 * visible, including after onCreate and on return from login or the apply screen; it either shows
 * "未登录" or fetches the user info. getUserInfo GETs the profile for the uid on a worker thread and
 * sets the status text from data.is_vip. The apply button opens membershenqin when a uid exists,
 * otherwise APLogin.
 */
package com.example.hyairclass.myselfpackage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.hyairclass.R;
import com.example.hyairclass.loginandregister.APLogin;
import com.example.hyairclass.mainfragment.SaveData;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

//会员中心
public class HuiYuan extends Activity {
    RelativeLayout reBack;
    TextView tvStatus;   //会员状态
    TextView tvApply;    //申请会员

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hui_yuan);
        // initData must come first, because onResume runs after onCreate and writes to tvStatus.
        initData();
        //没有登录先去登录
        String uid = new SaveData(this).getUid();
        // This screen stays below the login screen, and onResume refreshes the status once the
        // user comes back.
        if (uid == null || uid.equals("")) {
            Intent intent = new Intent(this, APLogin.class);
            startActivity(intent);
        }
    }

    private void initData() {
        reBack = findViewById(R.id.hy_back);
        reBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tvStatus = findViewById(R.id.hy_status);
        tvApply = findViewById(R.id.hy_apply);
        tvApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String uid = new SaveData(HuiYuan.this).getUid();
                if (uid != null && !uid.equals("")) {
                    Intent intent = new Intent(HuiYuan.this, membershenqin.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(HuiYuan.this, APLogin.class);
                    startActivity(intent);
                }
            }
        });
    }

    //每次回到页面时刷新会员状态（登录或申请回来后）
    @Override
    protected void onResume() {
        super.onResume();
        String uid = new SaveData(this).getUid();
        if (uid != null && !uid.equals("")) {
            // Each resume starts a new request; if two are in flight, the one whose UI update runs
            // last sets the text.
            getUserInfo(uid);
        } else {
            tvStatus.setText("未登录");
        }
    }

    private void getUserInfo(String uid) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    URL url = new URL("https://api.lessonhub.example/UserCenter/getUserInfo?uid=" + uid);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    connection.setConnectTimeout(3000);
                    Log.i("返回的状态码是", connection.getResponseCode() + "");
                    InputStream in = connection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    StringBuilder response = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                    Log.i("返回的数据a", response.toString());
                    //is_vip为"1"是会员，"0"不是
                    final String isvip = new JSONObject(response.toString()).getJSONObject("data").getString("is_vip");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Any value other than "1", such as "0" or "2", shows the not-a-member
                            // text.
                            if (isvip.equals("1")) {
                                tvStatus.setText("您已是会员");
                            } else {
                                tvStatus.setText("您还不是会员");
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }
}
