/*
 * Registration screen: the user enters a phone number, asks for an SMS code, then submits phone,
 * code and password. One OnClickListener handles the back, get-code and register views by id. Both
 * requests need an 11-character phone, and registering also needs a 4-character code and a
 * non-empty password; these checks look only at length. getYan and register each run on their own
 * thread and share post, which sends a JSON body and returns the response text. Only the register
 * result comes back to the UI, as a toast, and a "200" closes the screen.
 */
package com.example.hyairclass.loginandregister;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.hyairclass.R;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

//这是注册页面
public class Register extends Activity implements View.OnClickListener {
    RelativeLayout reBack;
    private EditText etPhone,etYan,etPwd;
    private TextView tvGetYan,tvRegister;
    /**
     * These hold the last values read from the inputs; each click reads them again before use.
     */
    private String phone,yan,pwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);
        initData();
    }

    private void initData() {
        reBack = findViewById(R.id.reg_back);//返回键
        reBack.setOnClickListener(this);
        etPhone = findViewById(R.id.reg_phone);//手机号
        etYan = findViewById(R.id.reg_yan);//验证码
        etPwd = findViewById(R.id.reg_pwd);//密码
        tvGetYan = findViewById(R.id.reg_getyan);//获取验证码
        tvGetYan.setOnClickListener(this);
        tvRegister = findViewById(R.id.reg_register);//注册键
        tvRegister.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reg_back:
                finish();
                break;
            case R.id.reg_getyan:
                phone = etPhone.getText().toString();
                // Only the length is checked: "123456789ab" passes, while "138 0000 000" with
                // spaces is 12 characters and fails.
                if (phone.length() != 11) {
                    Toast.makeText(this,"请输入有效的手机号码",Toast.LENGTH_LONG).show();
                } else {
                    // The countdown starts before the request is sent, so the view stays disabled
                    // for 60000 ms, ticking every 1000 ms, even if the SMS request fails.
                    new TimeCount(tvGetYan, 60000, 1000).start();
                    getYan(phone);
                }
                break;
            case R.id.reg_register:
                phone = etPhone.getText().toString();
                yan = etYan.getText().toString();
                pwd = etPwd.getText().toString();
                // All three rules must hold; for example, an 11-character phone with the code
                // "12345" fails on the code length and shows the toast.
                if (phone.length() == 11 && yan.length() == 4 && !pwd.equals("")) {
                    register(phone, yan, pwd);
                } else {
                    Toast.makeText(this,"请填写正确的手机号、验证码及密码",Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
    }

    /**发送POST请求，返回响应内容*/
    private String post(String path, JSONObject json) throws Exception {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(path);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setConnectTimeout(3000);
            DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
            // String.valueOf on a JSONObject gives its compact JSON text, which is sent as UTF-8
            // bytes.
            dos.write(String.valueOf(json).getBytes("UTF-8"));
            // getResponseCode sends the request if it has not gone out yet and waits for the
            // status line, so the body written above is sent here.
            Log.i("返回的状态码是",connection.getResponseCode()+"");
            InputStream is = connection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder response = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }
            Log.i("返回的数据a",response.toString());
            return response.toString();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    //获取注册验证码
    private void getYan(String phone) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject();
                    json.put("phone",phone);
                    json.put("action","register");
                    // The reply is ignored; apart from the running countdown, the user gets no
                    // sign of whether this request worked.
                    post("https://api.classroom.example/user/sms", json);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    //注册
    private void register(String phone, String yan, String pwd) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject();
                    json.put("phone",phone);
                    json.put("captcha",yan);
                    json.put("password",pwd);
                    // If the reply is not JSON or has no code, the exception is caught below and
                    // no toast appears.
                    String code = new JSONObject(post("https://api.classroom.example/user/register", json)).getString("code");
                    //200注册成功 40090该号码已被注册 40010验证码错误或已过期
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (code.equals("200")) {
                                Toast.makeText(Register.this,"注册成功",Toast.LENGTH_LONG).show();
                                finish();//回到登录页面
                            } else if (code.equals("40090")) {
                                Toast.makeText(Register.this,"该手机号已被注册",Toast.LENGTH_LONG).show();
                            } else if (code.equals("40010")) {
                                Toast.makeText(Register.this,"验证码错误或已过期",Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(Register.this,"请检查信息是否填写正确",Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                } catch (Exception e) {
                    // The exception is only printed; the user gets no feedback and the screen
                    // stays open.
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
