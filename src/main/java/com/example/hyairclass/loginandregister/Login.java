/*
 * Lets a user sign in with a phone number and a four-character SMS code. onClick routes every
 * tapped view by id. The get-code button checks for an 11-character number and posts it to the sms
 * endpoint, and the login button checks both fields and posts them to the login endpoint. Each
 * request runs on its own background thread with HttpURLConnection and a JSON body, parses the
 * JSON reply, and shows result toasts through runOnUiThread. On a successful login the returned
 * uid goes into the static uid field and, with the phone number, into preferences through
 * saveAccount before MainActivity is started.
 */
package com.example.hyairclass.loginandregister;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.hyairclass.R;
import com.example.hyairclass.mainfragment.MainActivity;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class Login extends Activity implements View.OnClickListener {
    RelativeLayout reBack;
    private ImageView ivClear;  //清空手机号
    private TextView tvToAPLogin; //去账号密码登录
    private TextView tvToRegister;  //去注册
    private TextView tvLoginGet;
    /**
     * Static, so the last uid set by login stays readable through the class for as long as the
     * process lives, independent of any Login instance.
     */
    public static String uid;
    private EditText etInputPhone,etLoginYan;
    private TextView tvLogin;
    /**
     * Re-read from the input field on each click just before validation, so it reflects the
     * current text rather than anything typed earlier.
     */
    private String loginPhone;
    private String loginYan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);
        initVariable();
    }

    private void initVariable() {
        reBack = findViewById(R.id.login_mes_back);
        reBack.setOnClickListener(this);
        ivClear = findViewById(R.id.meslogin_clear);
        ivClear.setOnClickListener(this);
        tvToAPLogin = findViewById(R.id.login_toap);
        tvToAPLogin.setOnClickListener(this);
        tvToRegister = findViewById(R.id.to_user_register);
        tvToRegister.setOnClickListener(this);
        tvLoginGet = findViewById(R.id.login_getyan);
        tvLoginGet.setOnClickListener(this);
        etInputPhone= findViewById(R.id.login_inputohone);
        tvLogin= findViewById(R.id.login_login);
        tvLogin.setOnClickListener(this);
        etLoginYan= findViewById(R.id.login_yan);
    }

    /**
     * A single handler serves every view registered in initVariable. A view registered there
     * without a matching case here does nothing when tapped.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login_mes_back:
                finish();
                break;
            case R.id.meslogin_clear:  //清空手机号
                etInputPhone.setText("");
                break;
            case R.id.login_toap:  //去账号密码登录
                Intent intent = new Intent(this, APLogin.class);
                startActivity(intent);
                // finish() removes this screen, so going back from APLogin does not return here.
                // The register case below keeps this screen on the back stack.
                finish();
                break;
            case R.id.to_user_register:  //点击至注册
                Intent intent1=new Intent(this, Register.class);
                startActivity(intent1);
                break;
            case R.id.login_getyan:
                loginPhone=etInputPhone.getText().toString();
                // Only the length is checked, so any 11 characters pass. For example,
                // "12345678901" is sent, while "1234567890" (10 characters) only shows the toast.
                if(loginPhone.length()!=11){
                    Toast.makeText(this,"请输入有效的手机号码",Toast.LENGTH_LONG).show();
                }else{
                    // TimeCount is started before the request thread is launched, so it starts
                    // whatever the server later replies.
                    new TimeCount(tvLoginGet, 60000, 1000).start();
                    this.loginGetYan(loginPhone);
                }
                break;
            case R.id.login_login:
                loginPhone=etInputPhone.getText().toString();
                loginYan=etLoginYan.getText().toString();
                // Both lengths must match exactly. For example, an 11-character phone with a
                // 6-character code is rejected here and no request is made.
                if(loginPhone.length()==11&&loginYan.length()==4){
                    this.login(loginPhone,loginYan);
                }else{
                    Toast.makeText(this,"请输入有效的手机号码和验证码",Toast.LENGTH_LONG).show();
                }
                break;
        }
    }
    /**获取登录验证码*/
    private void loginGetYan(String phone){
        // Android does not allow network I/O on the main thread, so the request runs on a new
        // thread and every toast goes back through runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url=new URL("https://api.classroom.example/user/sms");
                    HttpURLConnection connection=null;
                    // The inner try covers the connection so that finally can disconnect it. The
                    // outer try catches what the URL constructor can throw.
                    try {
                        connection= (HttpURLConnection) url.openConnection();
                        connection.setRequestMethod("POST");
                        connection.setDoOutput(true);  //发送POST必须有这行
                        connection.setDoInput(true);
                        connection.setRequestProperty("Content-Type", "application/json");
                        connection.setConnectTimeout(3000); //连接时间3秒超时判定
                        DataOutputStream dos=new DataOutputStream(connection.getOutputStream());
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("phone",phone);
                        jsonObject.put("action","login");
                        dos.writeBytes(jsonObject+"");
                        // getResponseCode sends the written body and waits for the reply, so the
                        // status is known before the body is read.
                        Log.i("返回的状态码是",connection.getResponseCode()+"");
                        // getInputStream throws for error statuses such as 4xx or 5xx. That
                        // exception lands in the catch below, and no toast is shown.
                        InputStream stream=connection.getInputStream();
                        BufferedReader br=new BufferedReader(new InputStreamReader(stream));
                        StringBuilder sb=new StringBuilder();
                        String line;
                        while ((line=br.readLine())!=null) {
                            sb.append(line);
                        }
                        Log.i("返回的数据a", sb.toString());
                        String responseText=sb.toString();
                        JSONObject responseJson = new JSONObject(responseText);
                        // The reply must contain a data object holding a result string. If either
                        // is missing, the JSON exception is caught below.
                        JSONObject data = responseJson.getJSONObject("data");
                        String result=data.getString("result");
                        // Only result 1025 produces feedback: a toast about the daily limit on
                        // codes. Any other result leaves the screen unchanged.
                        if(result.equals("1025")){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(Login.this,"每日最多可获取10次验证码",Toast.LENGTH_LONG).show();
                                }
                            });
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    finally {
                        if(connection!=null){
                            connection.disconnect();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
    /**登录*/
    private void login(String phone,String yan){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url=new URL("https://api.classroom.example/user/login");
                    HttpURLConnection connection=null;
                    try {
                        connection= (HttpURLConnection) url.openConnection();
                        connection.setRequestMethod("POST");
                        connection.setDoOutput(true);  //发送POST必须有这行
                        connection.setDoInput(true);
                        connection.setRequestProperty("Content-Type", "application/json");
                        connection.setConnectTimeout(3000); //连接时间3秒超时判定
                        DataOutputStream dos=new DataOutputStream(connection.getOutputStream());
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("phone",phone);
                        // loginBy "sms" and device "ANDROID" are fixed values sent alongside the
                        // typed phone number and code.
                        jsonObject.put("loginBy","sms");
                        jsonObject.put("captcha",yan);
                        jsonObject.put("device","ANDROID");
                        dos.writeBytes(jsonObject+"");
                        Log.i("返回的状态码是",connection.getResponseCode()+"");
                        InputStream stream=connection.getInputStream();
                        BufferedReader br=new BufferedReader(new InputStreamReader(stream));
                        StringBuilder sb=new StringBuilder();
                        String line;
                        while ((line=br.readLine())!=null) {
                            sb.append(line);
                        }
                        Log.i("返回的数据a", sb.toString());
                        String responseText=sb.toString();
                        JSONObject responseJson = new JSONObject(responseText);
                        // getString also turns a numeric code into its string form, so a reply
                        // with 200 or "200" matches the comparisons below either way.
                        String code=responseJson.getString("code");
                        //判断登录成功与否，返回200成功
                        //40010验证码错误或者已过期
                        //40060该账户没有被注册
                        if(code.equals("200")){
                            // data is read only on the 200 branch, so error replies without a data
                            // object still reach their toasts.
                            JSONObject data = responseJson.getJSONObject("data");
                            // Set in the static field before saveAccount persists the same value.
                            uid=data.getString("uid");
                            saveAccount(uid, phone); //保存uid和账户
                            Intent intent = new Intent(Login.this, MainActivity.class);
                            startActivity(intent);
                        }
                        else if(code.equals("40060")){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(Login.this,"该账号还未被注册",Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                        else if(code.equals("40010")){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(Login.this,"验证码错误或已过期",Toast.LENGTH_LONG).show();
                                }
                            });
                        }else{
                            // Any code other than the three handled above lands here with a
                            // generic toast asking the user to check the phone number and code.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(Login.this,"请检查手机号码以及验证码是否填写正确",Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                        // Runs after every branch, including the successful one, and logs the raw
                        // reply text.
                        Log.i("zhi是多少",responseText);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    finally {
                        if(connection!=null){
                            connection.disconnect();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Stores the phone number that logged in as "account" and uid as "uid" in "hyzhangmi"; commit
     * writes synchronously.
     */
    public void saveAccount(String uid, String phone){
        SharedPreferences sharedPreferences=getSharedPreferences("hyzhangmi",MODE_PRIVATE);
        SharedPreferences.Editor editor=sharedPreferences.edit();
        editor.putString("account",phone);
        editor.putString("uid",uid);
        editor.commit();
    }
}
