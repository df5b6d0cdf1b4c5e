/*
 * Profile screen for the logged-in user. onCreate binds the rows and loads the nickname and photo
 * URL for the stored uid on a worker thread. Tapping the nickname row opens DialogChangeNick for a
 * result. onActivityResult passes the returned backNick to setNickname, which posts it with the
 * uid and updates tvNick only after a "200" reply. The real-name and address rows just open their
 * screens. Failed requests are printed without feedback, except for the nickname failure toast.
 */
package com.example.hyairclass.myselfpackage;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.hyairclass.R;
import com.example.hyairclass.mainfragment.SaveData;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

//个人信息界面，只在已登录时打开
public class Self_Info extends Activity implements View.OnClickListener {
    /**
     * onActivityResult matches this request code to tell the nickname result apart from any other
     * result.
     */
    static final int CHANGE_NICK = 1;   //改昵称的请求码

    RelativeLayout reBack;
    SimpleDraweeView sdPhoto;   //头像
    TextView tvNick;            //昵称
    RelativeLayout reToNick;
    RelativeLayout reToRenZheng;    //实名认证
    RelativeLayout reToAddress;     //收货地址

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.self_info);
        initData();
        // Runs once per creation. A nickname changed on this screen is shown by setNickname
        // directly, not by loading the profile again.
        getUserInfo(new SaveData(this).getUid());
    }

    private void initData() {
        reBack = findViewById(R.id.si_back);
        reBack.setOnClickListener(this);
        sdPhoto = findViewById(R.id.si_photo);
        tvNick = findViewById(R.id.si_tvnick);
        reToNick = findViewById(R.id.si_nick);
        reToNick.setOnClickListener(this);
        reToRenZheng = findViewById(R.id.si_torenzheng);
        reToRenZheng.setOnClickListener(this);
        reToAddress = findViewById(R.id.si_toaddress);
        reToAddress.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.si_back:
                finish();
                break;
            case R.id.si_nick:
                //弹出改昵称的框，结果在onActivityResult里
                startActivityForResult(new Intent(this, DialogChangeNick.class), CHANGE_NICK);
                break;
            case R.id.si_torenzheng:
                startActivity(new Intent(this, ShiMinRenZheng.class));
                break;
            case R.id.si_toaddress:
                startActivity(new Intent(this, AddOrDisplayAddress.class));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // DialogChangeNick只在输入不为空时返回RESULT_OK和backNick
        if (requestCode == CHANGE_NICK && resultCode == RESULT_OK && data != null) {
            String nick = data.getStringExtra("backNick");
            // Covers an OK result that carries no backNick extra.
            if (nick != null) {
                setNickname(nick);
            }
        }
    }

    //提交新昵称，服务器接受后才显示
    private void setNickname(final String nickname) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    URL url = new URL("https://api.school.example/UserCenter/setNickname");
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setDoInput(true);
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setConnectTimeout(3000);
                    DataOutputStream out = new DataOutputStream(connection.getOutputStream());
                    JSONObject object = new JSONObject();
                    // If getUid returns null, org.json's put removes the key, so the request goes
                    // out without a uid.
                    object.put("uid", new SaveData(Self_Info.this).getUid());
                    object.put("nickname", nickname);
                    //昵称可能是中文，按UTF-8写出
                    out.write(String.valueOf(object).getBytes("UTF-8"));
                    // This call sends the written body and waits for the server's status.
                    Log.i("返回的状态码是", connection.getResponseCode() + "");
                    InputStream in = connection.getInputStream();
                    BufferedReader read = new BufferedReader(new InputStreamReader(in));
                    StringBuilder response = new StringBuilder();
                    String line;
                    while ((line = read.readLine()) != null) {
                        response.append(line);
                    }
                    Log.i("返回的数据a", response.toString());
                    // On Android, getString turns a numeric code into text, so 200 and "200" are
                    // compared the same way.
                    String code = new JSONObject(response.toString()).getString("code");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (code.equals("200")) {
                                // Shows the nickname that was sent; the server's stored value is
                                // not read back.
                                tvNick.setText(nickname);
                            } else {
                                Toast.makeText(Self_Info.this, "昵称修改失败", Toast.LENGTH_LONG).show();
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

    //获取头像和昵称
    private void getUserInfo(final String uid) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    URL url = new URL("https://api.skylesson.example/UserCenter/getUserInfo?uid=" + uid);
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
                    // Both nickname and user_photo_url must be present under data; otherwise
                    // getString throws and neither view changes.
                    JSONObject jsonObject = new JSONObject(response.toString()).getJSONObject("data");
                    final String nickName = jsonObject.getString("nickname");
                    final String touurl = jsonObject.getString("user_photo_url");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tvNick.setText(nickName);
                            // Fresco's SimpleDraweeView fetches the image from this URI in the
                            // background and shows it when it arrives.
                            sdPhoto.setImageURI(Uri.parse(touurl));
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
