/*
 * Displays the user's saved delivery address and links to AddAddress for entering a new one. Every
 * onResume reads the uid from SaveData and starts a background GET. The JSON "data" object is
 * turned into name, phone and a combined address, which are written to the TextViews through
 * runOnUiThread. Because the fetch repeats on each resume, returning from AddAddress shows the
 * newly saved address.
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
import com.example.hyairclass.mainfragment.SaveData;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

//添加或显示地址界面
public class AddOrDisplayAddress extends Activity {

    RelativeLayout reBack;
    TextView tvName, tvPhone, tvAddress, tvadd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addordisplay_address);


        initData();
    }

    private void initData() {
        reBack = findViewById(R.id.aod_back);
        reBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        tvName = findViewById(R.id.address_name);
        tvPhone = findViewById(R.id.address_phone);
        tvAddress = findViewById(R.id.address_address);

        tvadd = findViewById(R.id.a_o_d_address);
        tvadd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //创建一个Intent对象，传入当前的Context和需要启动的Activity
                Intent intent = new Intent(AddOrDisplayAddress.this, AddAddress.class);
                // No result is requested; the refresh relies on onResume running again when
                // AddAddress finishes.
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // uid may be empty if none was stored; the request is still sent with an empty parameter.
        String uid = new SaveData(this).getUid();
        getAddress(uid);
    }

    private void getAddress(String uid) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection urlConnection = null;
                try {
                    //1.创建连接，设置属性
                    URL url = new URL("https://api.lessons.example/UserCenter/getDeliverAddr?uid=" + uid);
                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestMethod("GET");//使用get请求
                    urlConnection.setConnectTimeout(3000);

                    //2.逆向流
                    Log.i("返回的状态码是", urlConnection.getResponseCode() + "");

                    InputStream in = urlConnection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                    String readline;
                    StringBuilder response = new StringBuilder();
                    while ((readline = reader.readLine()) != null) {
                        response.append(readline);
                    }
                    Log.i("返回的数据a", response.toString());

                    String res = response.toString();
                    JSONObject resJson = new JSONObject(res);
                    // A missing "data" object or address key throws JSONException here, before any
                    // view is touched.
                    JSONObject data = resJson.getJSONObject("data");
                    // Parts are joined with no separator, e.g. province X, city Y, town Z and
                    // street W give "XYZW".
                    String fullAddress = data.getString("province") + data.getString("city") + data.getString("town") + data.getString("street");

                    AddOrDisplayAddress.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tvAddress.setText(fullAddress);
                            try {
                                // getString throws a checked JSONException, so it needs its own
                                // try inside the Runnable; the address is already set and stays
                                // even if phone or name is missing.
                                tvPhone.setText(data.getString("delivery_phone"));
                                tvName.setText(data.getString("delivery_name"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });


                    Log.i("zhi是多少", res);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }
            }
        }).start();
    }

}
