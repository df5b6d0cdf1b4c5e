/*
 * Collects a delivery address and sends it to the server. The region is picked with a CityPicker
 * dialog whose listener fills shen, shi and qu and shows them joined by dashes; name, phone and
 * street come from EditTexts. On submit all six values must be non-empty, then saveAddress posts
 * them as JSON with the stored uid on a background thread. Only when the response code is "200"
 * does it show a toast and close the activity on the UI thread.
 */
package com.example.hyairclass.myselfpackage;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.hyairclass.R;
import com.example.hyairclass.mainfragment.SaveData;
import com.lljjcoder.citypickerview.widget.CityPicker;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

//添加绑定地址
public class AddAddress extends Activity {

    RelativeLayout reBack, reChoose;   //返回和绑定选择界面
    TextView tvShenShi, tvCommit;        //省/市/区和提交按钮
    EditText etAddress, etName, etPhone;   //地址、姓名/手机号(输入传入后台)

    /**
     * Province, city and district from the picker; they stay empty until a selection is made,
     * which blocks submission.
     */
    String shen = "";
    String shi = "";
    String qu = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addaddress);   //导入界面

        initData();
    }

    private void initData() {
        reBack = findViewById(R.id.aa_back);
        reBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        etAddress = findViewById(R.id.adda_soudetialaddress);
        etName = findViewById(R.id.adda_souname);
        etPhone = findViewById(R.id.adda_souphone);
        tvShenShi = findViewById(R.id.adda_soushenshi);
        reChoose = findViewById(R.id.adda_chosseaddress);
        reChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getAddress();    //获取地址
            }
        });

        tvCommit = findViewById(R.id.adda_comit);
        tvCommit.setOnClickListener(new View.OnClickListener() {   //提交按钮
            @Override
            public void onClick(View view) {
                String name = etName.getText().toString();    //获取姓名
                String phone = etPhone.getText().toString();   //获取手机号
                // The text is not trimmed, so input of only spaces counts as filled; the same
                // holds for name and phone.
                String address = etAddress.getText().toString();

                boolean hasData = false;

                // The non-short-circuit & evaluates every comparison, which gives the same result
                // as && here because none of them has side effects.
                if (!name.equals("") & !phone.equals("") & !address.equals("") & !shen.equals("") & !shi.equals("")) {
                    hasData = true;
                } else {
                    hasData = false;
                }

                // qu is checked separately but must also be non-empty; any missing value,
                // including a region never picked, ends in the toast.
                if (!qu.equals("") & hasData) {
                    //提交
                    saveAddress(name, phone, shen, shi, qu, address);//向后台提交数据
                } else {
                    Toast.makeText(AddAddress.this, "请填写完整信息", Toast.LENGTH_SHORT).show();
                }


            }
        });
    }

    private void getAddress() {
        // The builder preselects a default province, city and district and fixes text size,
        // colours and the number of visible rows.
        CityPicker cityPicker = new CityPicker.Builder(AddAddress.this)  //选择地址/城市
                .textSize(14)
                .title("地址选择")
                .titleBackgroundColor("#FFFFFF")
                .confirTextColor("#696969")
                .cancelTextColor("#696969")
                .province("江苏省")
                .city("常州市")
                .district("天宁区")
                .textColor(Color.parseColor("#000000"))
                .provinceCyclic(true)
                .cityCyclic(false)
                .districtCyclic(false)
                .visibleItemsCount(7)
                .itemPadding(10)
                .onlyShowProvinceAndCity(false)
                .build();
        // The listener is attached after show(), which still works because onSelected fires only
        // when the user confirms a choice later.
        cityPicker.show();

        //监听方法，获取选择结果
        cityPicker.setOnCityItemClickListener(new CityPicker.OnCityItemClickListener() {
            @Override
            public void onSelected(String... citySelected) {
                //省份
                String province = citySelected[0];
                //城市
                String city = citySelected[1];
                //区县
                String district = citySelected[2];
                String code = citySelected[3];

                // Trimmed values feed both the submit check and the request body; e.g. picks A, B
                // and C display as "A-B-C".
                shen = province.trim();
                shi = city.trim();
                qu = district.trim();

                tvShenShi.setText(shen + "-" + shi + "-" + qu);
            }
        });
    }

    private void saveAddress(String name, String phone, String shen, String shi, String qu, String jie) {
        // Network I/O runs off the main thread, since Android rejects it there with
        // NetworkOnMainThreadException.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection urlConnection = null;
                //1.创建连接，设置属性
                try {
                    URL url = new URL("https://api.lessons.example/UserCenter/setDeliverAddr");
                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestMethod("POST");//使用post请求
                    urlConnection.setDoOutput(true);
                    urlConnection.setDoInput(true);
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    // Limits only connection setup to 3000 ms; no read timeout is set, so a slow
                    // reply blocks this worker thread, not the UI.
                    urlConnection.setConnectTimeout(3000);

                    //2.数据流
                    DataOutputStream os = new DataOutputStream(urlConnection.getOutputStream());
                    JSONObject jsonObject = new JSONObject();
                    //参数
                    jsonObject.put("uid", new SaveData(AddAddress.this).getUid());
                    jsonObject.put("delivery_name", name);
                    jsonObject.put("delivery_phone", phone);
                    jsonObject.put("province", shen);
                    jsonObject.put("city", shi);
                    jsonObject.put("town", qu);
                    jsonObject.put("street", jie);

                    // getBytes() uses the platform default charset; the body is sent when
                    // getResponseCode() below forces the request.
                    os.write(String.valueOf(jsonObject).getBytes());
                    Log.i("返回的状态码是", urlConnection.getResponseCode() + "");

                    // For an error status getInputStream throws, so the catch below takes it and
                    // the user sees no message.
                    InputStream in = urlConnection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                    String readline;
                    StringBuilder response = new StringBuilder();
                    // Lines are joined without separators, which does not affect parsing of the
                    // JSON reply.
                    while ((readline = reader.readLine()) != null) {
                        response.append(readline);
                    }
                    Log.i("返回的数据a", response.toString());

                    String res = response.toString();
                    JSONObject resJson = new JSONObject(res);
                    // getString also turns a numeric code into text, so both 200 and "200" match;
                    // any other code leaves the screen open with no feedback.
                    String code = resJson.getString("code");
                    if (code.equals("200")) {
                        // The toast and finish must run on the UI thread, hence runOnUiThread.
                        AddAddress.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(AddAddress.this, "恭喜你提交成功", Toast.LENGTH_LONG).show();
                                finish();
                            }
                        });
                    }

                    Log.i("zhi是多少", res);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Disconnecting in finally releases the connection whether the request
                    // succeeded or threw.
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }
            }
        }).start();
    }
}
