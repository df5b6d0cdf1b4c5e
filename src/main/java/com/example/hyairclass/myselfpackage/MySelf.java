/*
 * Builds the "my" page view for a host Activity. The constructor inflates the layout and wires
 * each row, the avatar and the nickname to one click handler; initView then fills the header and
 * returns the view. The header depends on the uid held by SaveData: with a non-empty uid, the
 * nickname and photo are fetched on a background thread and posted back to the UI thread, and
 * otherwise a login prompt is shown. Clicks open other Activities, with the phone, password and
 * personal-info screens gated on a stored uid.
 */
package com.example.hyairclass.myselfpackage;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.hyairclass.R;
import com.example.hyairclass.loginandregister.APLogin;
import com.example.hyairclass.mainfragment.SaveData;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class MySelf implements View.OnClickListener {
    View view;
    Activity mactivity;

    SimpleDraweeView sdPhoto;//微登录头像
    TextView tvNick;

    RelativeLayout reSet;//设置
    RelativeLayout reUpPhone;
    RelativeLayout reuppwd;
    RelativeLayout reToOrder;

    RelativeLayout reToHuiYuan;//跳转会员中心
    RelativeLayout reToSelfInfo;//跳转个人信息

    String uid;

    /**
     * initData must run here, before any initView call, because initView writes to sdPhoto and
     * tvNick, which stay null until they are bound.
     */
    public MySelf(Activity mactivity) {
        this.view = View.inflate(mactivity, R.layout.myself_pager, null);
        this.mactivity = mactivity;
        initData();
    }

    /**
     * Each listed id must exist in the inflated layout; a missing one makes findViewById return
     * null and the following setOnClickListener throw.
     */
    public void initData() {
        reSet = view.findViewById(R.id.mp_set);
        reSet.setOnClickListener(this);
        reUpPhone = view.findViewById(R.id.mp_upphone);
        reUpPhone.setOnClickListener(this);
        reuppwd = view.findViewById(R.id.mp_uppwd);
        reuppwd.setOnClickListener(this);
        reToOrder = view.findViewById(R.id.mp_toorder);
        reToOrder.setOnClickListener(this);
        reToHuiYuan = view.findViewById(R.id.ms_huiyuan);
        reToHuiYuan.setOnClickListener(this);
        // The avatar and nickname are made clickable so that either one leads to login (see
        // onClick).
        sdPhoto = view.findViewById(R.id.weidenglu);
        sdPhoto.setOnClickListener(this);
        tvNick = view.findViewById(R.id.weideng_biandeng);
        tvNick.setOnClickListener(this);
        reToSelfInfo=view.findViewById(R.id.to_self_info);
        reToSelfInfo.setOnClickListener(this);
    }

    /**
     * Reads the uid fresh on each call, so calling it again after login or logout updates the
     * header; the same view instance is returned every time.
     */
    public View initView() {
        //判断SaveData中是否有UID
        if (!new SaveData(mactivity).getUid().equals("")) {
            String uid = new SaveData(mactivity).getUid();
            getUserInfo(uid);
        } else {
            // Logged-out state: this image URI goes into the avatar and the login/register prompt
            // takes the nickname's place.
            Uri uri = Uri.parse("http://www.noimage.example");
            sdPhoto.setImageURI(uri);
            tvNick.setText("登录/注册");
        }
        return view;
    }

    /**
     * 设置监听事件,同时也判断是否已经登陆没有
     */
    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's id, so one listener serves all eight bound views.
        switch (view.getId()) {
            case R.id.mp_upphone:
                // Opens the screen only when the stored uid is non-empty; an empty uid gives the
                // "log in first" toast instead.
                if (new SaveData(mactivity).getUid() != null & !new SaveData(mactivity).getUid().equals("")) {
                    Intent updatephone = new Intent(mactivity, UpdatePhone.class);
                    mactivity.startActivity(updatephone);
                } else {
                    Toast.makeText(mactivity, "请先登录", Toast.LENGTH_LONG).show();
                }
                break;
            // Settings, orders and the member center open whatever the login state.
            case R.id.mp_set:
                Intent set = new Intent(mactivity, SetDetail.class);
                mactivity.startActivity(set);
                break;
            case R.id.mp_uppwd:
                if (new SaveData(mactivity).getUid() != null & !new SaveData(mactivity).getUid().equals("")) {
                    Intent fixpwd = new Intent(mactivity, FixPwd.class);
                    mactivity.startActivity(fixpwd);
                } else {
                    Toast.makeText(mactivity, "请先登录", Toast.LENGTH_LONG).show();
                }

                break;
            case R.id.mp_toorder:
                Intent toorder = new Intent(mactivity, MyOrder.class);
                mactivity.startActivity(toorder);
                break;
            case R.id.ms_huiyuan:
                Intent tohuiyuan = new Intent(mactivity, HuiYuan.class);
                mactivity.startActivity(tohuiyuan);
                break;
            // The avatar and nickname both go to login, even when a uid is already stored.
            case R.id.weidenglu:
                Intent phototologin = new Intent(mactivity, APLogin.class);
                mactivity.startActivity(phototologin);
                break;
            case R.id.weideng_biandeng:
                Intent nicktologin = new Intent(mactivity, APLogin.class);
                mactivity.startActivity(nicktologin);
                break;
            case R.id.to_self_info:
                if (new SaveData(mactivity).getUid() != null & !new SaveData(mactivity).getUid().equals("")) {
                    Intent self_info = new Intent(mactivity, Self_Info.class);
                    mactivity.startActivity(self_info);
                } else {
                    Toast.makeText(mactivity, "请先登录", Toast.LENGTH_LONG).show();
                }

            default:
                break;
        }
    }

    /**
     * 得到登录后的相关数据
     */
    private void getUserInfo(String uid) {
        // Network work runs on a new thread because Android rejects it on the main thread; results
        // come back through runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    URL url = new URL("https://api.skylesson.example/UserCenter/getUserInfo?uid=" + uid);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    connection.setConnectTimeout(3000);
                    int returncode = connection.getResponseCode();
                    Log.i("返回的状态码是", returncode + "");

                    // For an error status (400 and above), getInputStream throws an IOException,
                    // which the catch below absorbs, leaving the header unchanged.
                    InputStream inputStream = connection.getInputStream();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                    StringBuilder stringBuilder = new StringBuilder();
                    String line;
                    // readLine strips line breaks, so the body is joined into one string, which
                    // JSONObject still parses.
                    while ((line = bufferedReader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                    Log.i("返回的数据a", stringBuilder.toString());
                    String response = stringBuilder.toString();
                    final String touurl;
                    // Expects a top-level "data" object with string fields nickname and
                    // user_photo_url; a missing key throws JSONException, caught below, and the UI
                    // stays as it was.
                    JSONObject jsonObject = new JSONObject(response).getJSONObject("data");
                    final String nickName = jsonObject.getString("nickname");
                    touurl = jsonObject.getString("user_photo_url");

                    // Views may only be touched on the UI thread, so the parsed values are posted
                    // there; they are final so the inner Runnable can capture them.
                    mactivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tvNick.setText(nickName);
                            Uri uri = Uri.parse(touurl);
                            sdPhoto.setImageURI(uri);
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // connection is still null if URL creation or openConnection failed, so
                    // disconnect is guarded.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();

    }
}
