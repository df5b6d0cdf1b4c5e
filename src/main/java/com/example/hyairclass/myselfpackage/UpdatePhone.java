/*
 * Lets the user change the account's phone number. The screen shows the stored account from
 * SaveData. The "get code" button checks the new number, starts a TimeCount on the button and
 * calls sendSmsCode, which POSTs the number with action "changephone". The commit button sends the
 * new phone, the stored uid, the captcha and the password to changePhone. The returned code is
 * then turned into a toast on the UI thread. Each request runs on its own thread. The only link
 * between them is that the user types the code received from the first into the second.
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
import com.example.hyairclass.loginandregister.TimeCount;
import com.example.hyairclass.mainfragment.SaveData;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class UpdatePhone extends Activity {
    RelativeLayout reBack;
    TextView tvOldPhone,tvGetYan;
    TextView tvCommit;
    EditText etNewPhone,etYanZhen,etPwd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_phone);
        initData();
    }

    private void initData() {
        reBack=findViewById(R.id.up_back);
        reBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //原电话
        tvOldPhone=findViewById(R.id.upp_tv_phone);
        //新电话
        etNewPhone=findViewById(R.id.upp_et_newphone);
        //验证
        etYanZhen=findViewById(R.id.upp_et_safe);
        //密码
        etPwd=findViewById(R.id.upp_et_pwd);
        //获取验证码
        tvGetYan=findViewById(R.id.up_getyan);
        //提交
        tvCommit=findViewById(R.id.upp_comit);
        SaveData saveData=new SaveData(UpdatePhone.this);
        // The account value kept in SaveData is shown as the current phone number.
        String phone=saveData.getAcc();
        tvOldPhone.setText(phone);
        //发送验证码
        tvGetYan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the length is checked, so any 11 characters pass; for any other length the
                // request is skipped and a toast asks for an 11-digit number.
                if (etNewPhone.getText().toString().length()==11) {
                    // TimeCount gets the button, a 60000 ms span and a 1000 ms step, which is
                    // sixty one-second ticks.
                    TimeCount timeCount = new TimeCount(tvGetYan, 60000L, 1000L);
                    timeCount.start();
                    // The countdown starts before the request is made and does not depend on
                    // whether the SMS request succeeds.
                    sendSmsCode(etNewPhone.getText().toString());
                }else {
                    Toast.makeText(UpdatePhone.this,"请输入11位有效电话号码",Toast.LENGTH_LONG).show();
                }
            }
        });
        //提交更改
        tvCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The three field values are read at click time and passed on unchecked; all
                // validation is left to the server's reply code.
                commitPhone(etNewPhone.getText().toString(),etYanZhen.getText().toString(),etPwd.getText().toString());
            }
        });
    }

    private void sendSmsCode(String phone) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection=null;
                try {
                    URL url=new URL("https://api.school.example/user/sms");
                    connection=(HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("POST");
                    // setDoOutput is required before getOutputStream can be used to send the JSON
                    // body.
                    connection.setDoOutput(true);
                    connection.setDoInput(true);
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setConnectTimeout(3000);
                    DataOutputStream out = new DataOutputStream(connection.getOutputStream());
                    JSONObject object = new JSONObject();
                    object.put("phone", phone);
                    object.put("action", "changephone");
                    // DataOutputStream.writeBytes writes only the low eight bits of each char,
                    // unlike the UTF-8 encoding used in commitPhone.
                    out.writeBytes(String.valueOf(object));
                    // Reading the status code is what sends the request and waits for the reply.
                    Log.i("返回的状态码是",connection.getResponseCode()+"");
                    InputStream in=connection.getInputStream();
                    BufferedReader read=new BufferedReader(new InputStreamReader(in));
                    StringBuilder response=new StringBuilder();
                    String line;
                    while ((line=read.readLine())!=null){
                        response.append(line);
                    }
                    Log.i("返回的数据a",response.toString());
                    // The reply is only logged; nothing is shown to the user and no field is
                    // updated.
                    Log.i("zhi是多少",response.toString());
                }catch (Exception e) {
                    e.printStackTrace();
                }finally {
                    if (connection!=null){
                        connection.disconnect();
                    }
                }
            }
        }).start();

    }

    private void commitPhone(String phone,String captcha,String password) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection=null;
                try {
                    URL url=new URL("https://api.school.example/user/changePhone");
                    connection=(HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setDoInput(true);
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setConnectTimeout(3000);
                    DataOutputStream out=new DataOutputStream(connection.getOutputStream());
                    JSONObject object=new JSONObject();
                    object.put("phone",phone);
                    // The uid is read from SaveData on this background thread at the time of the
                    // request.
                    object.put("uid",new SaveData(UpdatePhone.this).getUid());
                    object.put("captcha",captcha);
                    object.put("password",password);
                    // The body is encoded as UTF-8 bytes before it is written.
                    out.write(String.valueOf(object).getBytes("UTF-8"));
                    Log.i("返回的状态码是",connection.getResponseCode()+"");
                    InputStream in=connection.getInputStream();
                    BufferedReader read=new BufferedReader(new InputStreamReader(in));
                    StringBuilder response=new StringBuilder();
                    String line;
                    while ((line=read.readLine())!=null){
                        response.append(line);
                    }
                    Log.i("返回的数据a",response.toString());
                    String res=response.toString();
                    JSONObject jsonObject=new JSONObject(res);
                    // getString throws if the reply has no "code" key; the catch below then
                    // swallows it, so no toast appears.
                    String code=jsonObject.getString("code");
                    // Toasts must be shown on the UI thread; code is captured by the posted
                    // Runnable.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 200 means success, 40010 a wrong verification code, 40090 a number
                            // already registered and 40100 a wrong password; any other code gets a
                            // generic "check your input" message.
                            if (code.equals("200")){
                                Toast.makeText(UpdatePhone.this,"恭喜你修改成功",Toast.LENGTH_LONG).show();
                            }else if (code.equals("40010")){
                                Toast.makeText(UpdatePhone.this,"验证码填写错误",Toast.LENGTH_LONG).show();
                            }else if (code.equals("40090")){
                                Toast.makeText(UpdatePhone.this,"该手机号已被注册",Toast.LENGTH_LONG).show();
                            }else if (code.equals("40100")){
                                Toast.makeText(UpdatePhone.this,"密码错误",Toast.LENGTH_LONG).show();
                            }else {
                                Toast.makeText(UpdatePhone.this,"请检查信息是否填写正确",Toast.LENGTH_LONG).show();
                            }
                        }
                    });


                }catch (Exception e) {
                    // Network failures, non-success HTTP statuses (getInputStream throws) and JSON
                    // errors are only printed, so the user gets no feedback.
                    e.printStackTrace();
                }finally {
                    if (connection!=null){
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }
}
