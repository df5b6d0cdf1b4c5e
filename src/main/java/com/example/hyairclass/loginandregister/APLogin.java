/*
 * Runs the phone-and-password login screen. onCreate wires the views, and onResume refills the
 * phone and password fields from the hyzhangmi preferences each time the screen comes back.
 * Tapping login checks the input and calls apLogin, which posts a JSON body on a background
 * thread. On success it stores the returned uid in the static uid field and in the preferences,
 * then opens MainActivity and closes this screen; failure codes become toasts on the UI thread.
 * Other taps toggle password visibility, clear the phone field, or open the register or
 * message-login screens.
 */
package com.example.hyairclass.loginandregister;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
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

//这是账号登录页面
public class APLogin extends Activity implements View.OnClickListener{
    private ImageView ivClear,ivEye;
    ImageView ivEyeZheng;
    private EditText etPhone,etPwd;
    private TextView tvLogin,tvToMesLogin,tvToRegister;
    private String  pwd,phone;
    RelativeLayout reBack,reZhenOrBi;
    /**
     * Starts at 1, the masked state, and onClick only ever sets it to 1 or 2.
     */
    private int zhong=1;
    /**
     * Static, so it is shared across instances; it is set from the login thread before
     * MainActivity starts.
     */
    public static   String uid;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ap_login);
        initData();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so typed text is replaced by the saved values; after
        // saveAccount has run, the password field refills empty.
        getZhangMi();
    }
    private void initData() {
        ivEyeZheng=findViewById(R.id.ap_login_eyezhen);
        reZhenOrBi=findViewById(R.id.ap_login_zhenorbi);
        reZhenOrBi.setOnClickListener(this);
        reBack=findViewById(R.id.ap_l_back);//返回键
        reBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ivEye=findViewById(R.id.ap_login_eye);//睁眼
        // The icons take no clicks themselves; the toggle is handled by the listener on the
        // reZhenOrBi container.
        ivEyeZheng.setClickable(false);
        ivEye.setClickable(false);
        ivClear=findViewById(R.id.ap_login_clear);//清楚手机号的按钮
        ivClear.setOnClickListener(this);
        etPhone=findViewById(R.id.ap_login_inputohone);//输入手机号
        etPwd=findViewById(R.id.ap_login_pwd);//密码
        tvLogin=findViewById(R.id.ap_login_login);//登录键
        tvToMesLogin=findViewById(R.id.ap_to_message);//使用信息验证登录
        tvToRegister=findViewById(R.id.ap_to_user_register);//使用账号注册按钮
        tvToMesLogin.setOnClickListener(this);
        tvToRegister.setOnClickListener(this);
        tvLogin.setOnClickListener(this);
    }
    /**
     * Called from the login thread; commit writes to storage synchronously, unlike apply.
     */
    public void saveAccount(String uid, String phone) {
        //存储数据的文件名
        SharedPreferences sp = getSharedPreferences("hyzhangmi", MODE_PRIVATE);
        //获取编辑器
        SharedPreferences.Editor editor = sp.edit();

        editor.putString("account", phone);
        // 不保存密码，并清掉此前存下的明文密码
        editor.remove("pwd");
        editor.putString("uid",uid);
        editor.commit();
    }
    public void getZhangMi(){
        //读取数据
        SharedPreferences sp1 = getSharedPreferences("hyzhangmi", MODE_PRIVATE);
        String account = sp1.getString("account", "");
        // Missing keys give empty strings, so a first launch shows blank fields.
        String password = sp1.getString("pwd", "");
        etPhone.setText(account);
        etPwd.setText(password);
    }
    /**
     * Returns the saved uid, or an empty string when none is stored or reading fails.
     */
    public String getUid(){
        String getuid="";
        try{
            SharedPreferences sp1 = getSharedPreferences("hyzhangmi", MODE_PRIVATE);
            String account = sp1.getString("account", "");
            String password = sp1.getString("pwd", "");
            getuid=sp1.getString("uid", "");
        }catch (Exception e){
            e.printStackTrace();
        }
        return getuid;
    }

    //账号登录的接口
    private void apLogin(String phone,String pwd){
        new Thread((new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection=null;
                try {
                    URL url=new URL("https://api.courseapp.example/user/login");
                    connection=(HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("POST");
                    // setDoOutput allows a request body, which has to be written before any part
                    // of the response is read.
                    connection.setDoOutput(true);
                    connection.setDoInput(true);
                    connection.setRequestProperty("Content-Type","application/json");
                    connection.setConnectTimeout(3000);
                    //以JSON请求体发送参数
                    DataOutputStream dos=new DataOutputStream(connection.getOutputStream());
                    JSONObject json=new JSONObject();
                    json.put("phone",phone);
                    json.put("device","ANDROID");
                    json.put("loginBy","pwd");
                    json.put("password",pwd);
                    // The body is UTF-8 JSON carrying phone, device, login method and password.
                    dos.write(String.valueOf(json).getBytes("UTF-8"));
                    // Asking for the response code sends the request and waits for the status
                    // line, so the body must already be written.
                    Log.i("返回的状态码是",connection.getResponseCode()+"");
                    // For an HTTP error status, getInputStream throws an IOException, which goes
                    // to the catch and shows no toast.
                    InputStream is=connection.getInputStream();
                    BufferedReader reader=new BufferedReader(new InputStreamReader(is));
                    StringBuilder response=new StringBuilder();
                    String line;
                    while ((line=reader.readLine())!=null){
                        response.append(line);
                    }
                    Log.i("返回的数据a",response.toString());
                    //下面对获取到的response进行同行json格式化
                    final String shuzu=response.toString();
                    JSONObject responseJson=new JSONObject(shuzu);
                    String code =responseJson.getString("code");
                    // Only the code field of the body decides the outcome; on success data.uid
                    // must be present, or getString throws into the catch.
                    if (code.equals("200")){
                        JSONObject data=responseJson.getJSONObject("data");
                        uid=data.getString("uid");//得到uid
                        String code2 =responseJson.getString("code");
                        if (code2.equals("200")){
                            // The uid and phone are saved before switching to MainActivity, and
                            // finish removes this screen so Back does not return to it.
                            saveAccount(uid, phone);
                            Intent intent=new Intent(APLogin.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }else if (code.equals("40060")){
                        // Toasts must be shown on the UI thread, so each error message is posted
                        // there.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(APLogin.this,"该账号还未被注册",Toast.LENGTH_LONG).show();
                            }
                        });//40060 是账号不存在 40050是密码不正确
                    }else if(code.equals("40050")){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(APLogin.this,"密码填写错误",Toast.LENGTH_LONG).show();
                            }
                        });
                    }else {
                        //其他错误
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(APLogin.this,"请检查手机号码以及密码是否填写正确",Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                } catch (Exception e) {
                    // Network and parse errors are only printed, and the user sees no feedback.
                    e.printStackTrace();
                }finally {
                    if (connection!=null){
                        connection.disconnect();
                    }
                }

            }
        })).start();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ap_login_clear://清楚账号的按钮
                etPhone.setText("");//清楚手机号

                break;
            case R.id.ap_login_zhenorbi://闭眼睁眼
                if (zhong==1){//表示目前是闭眼状态的要让文本显示
                    // The icons are swapped so only the one matching the current state is visible.
                    etPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    ivEye.setVisibility(View.VISIBLE);
                    ivEyeZheng.setVisibility(View.GONE);
                    zhong=2;
                }else if (zhong==2){//表示目前是睁眼状态，要都密码进行加密隐藏
                    etPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    ivEye.setVisibility(View.GONE);
                    ivEyeZheng.setVisibility(View.VISIBLE);
                    zhong=1;
                }
                break;
            case R.id.ap_to_user_register://帐户注册
                startActivity(new Intent(this,Register.class));
                break;
            case R.id.ap_login_login://帐户登录
                 phone=etPhone.getText().toString();
                 pwd=etPwd.getText().toString();
                 // Input is accepted only when the phone text is exactly 11 characters and the
                 // password is not empty; digits are not checked, and a 10-character entry gets
                 // the toast.
                 if (phone.length()==11&&!pwd.equals("")){
                     apLogin(phone,pwd);
                 }else {
                     Toast.makeText(this,"请填写正确的手机号及密码",Toast.LENGTH_LONG).show();
                 }

                break;
            case R.id.ap_to_message://信息登录
                // Unlike the register button, this finishes the current screen, so Back from Login
                // does not return here.
                startActivity(new Intent(this,Login.class));
                finish();
                break;
            default:
                break;
        }
    }
}
