/*
 * Change-password screen. The confirm button checks that both fields are non-empty, then commitPwd
 * posts the uid from SaveData with the old and new passwords as JSON on a worker thread. The reply
 * code is handled on the UI thread: "200" shows a toast and closes the screen, "40100" reports a
 * wrong old password, and any other code shows a generic failure. Exceptions during the request
 * are printed and produce no toast.
 */
package com.example.hyairclass.myselfpackage;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.hyairclass.R;
import com.example.hyairclass.mainfragment.SaveData;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

//修改密码界面，只在已登录时打开
public class FixPwd extends Activity {
    RelativeLayout reBack;
    EditText etOldPwd, etNewPwd;   //原密码，新密码
    TextView tvCommit;             //确定

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fix_pwd);
        initData();
    }

    private void initData() {
        reBack = findViewById(R.id.fp_back);
        reBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        etOldPwd = findViewById(R.id.fp_oldpwd);
        etNewPwd = findViewById(R.id.fp_newpwd);
        tvCommit = findViewById(R.id.fp_commit);
        tvCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String oldPwd = etOldPwd.getText().toString();
                String newPwd = etNewPwd.getText().toString();
                //有空的就不提交
                if (oldPwd.equals("") || newPwd.equals("")) {
                    Toast.makeText(FixPwd.this, "请输入原密码和新密码", Toast.LENGTH_LONG).show();
                } else {
                    commitPwd(oldPwd, newPwd);
                }
            }
        });
    }

    /**
     * The first parameter is the old password and the second the new one, matching the call order
     * (oldPwd, newPwd).
     */
    private void commitPwd(String password, String newPassword) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    URL url = new URL("https://api.school.example/user/changePwd");
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setDoInput(true);
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setConnectTimeout(3000);
                    DataOutputStream out = new DataOutputStream(connection.getOutputStream());
                    JSONObject object = new JSONObject();
                    // The uid is read on the worker thread when the request is sent. If getUid
                    // returns null, org.json's put removes the key, so no "uid" is sent.
                    object.put("uid", new SaveData(FixPwd.this).getUid());
                    object.put("password", password);
                    object.put("newPassword", newPassword);
                    // Encoded as UTF-8 so passwords with non-ASCII characters arrive unchanged.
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
                            // 200 成功并关闭，40100 原密码错误，其他为通用提示
                            if (code.equals("200")) {
                                Toast.makeText(FixPwd.this, "密码修改成功", Toast.LENGTH_LONG).show();
                                finish();
                            } else if (code.equals("40100")) {
                                Toast.makeText(FixPwd.this, "原密码错误", Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(FixPwd.this, "修改失败，请稍后再试", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                } catch (Exception e) {
                    // The exception is only printed; the screen stays open with no message.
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
