/*
 * Shows the signed-in user's profile loaded from the server and lets them buy a one-, two- or
 * three-year membership card paid through the WeChat SDK. onCreate wires the views, then
 * getUserInfo fetches the profile on a worker thread and fills the text views through
 * runOnUiThread. The bottom dialog from showQiXian sets the shared field zhong, which the commit
 * button reads. Payment runs as a chain of threads: getwx posts the application and gets an order
 * id, get7value fetches the pay parameters for that order, and toWXPay hands them to WeChat.
 */
package com.example.hyairclass.myselfpackage;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.hyairclass.R;
import com.example.hyairclass.mainfragment.SaveData;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * Holds the view references and the profile strings; the profile strings are written on a worker
 * thread and read inside a UI-thread runnable.
 */
public class membershenqin extends Activity {
    RelativeLayout reBack;
    RelativeLayout reToxuan;
    TextView tvCommit;
    TextView tvTrueName,tvGender,tvBirthday,tvAddress,tvSchool,tvGrade,tvNianKa;
    /**
     * Chosen card length: 0 means nothing chosen, and 1, 2 or 3 are set by the dialog rows; it is
     * sent to the server as goods_id.
     */
    int zhong = 0;
    String trueName = "",Gender,birthday,address,school,grade;
    private IWXAPI iwxapi;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.huiyuanshenqin);
        // initData has to run first, because getUserInfo's UI callback writes into the text views
        // that initData looks up.
        initData();
        getUserInfo(new SaveData(membershenqin.this).getUid());
    }

    private void initData(){
        reBack = findViewById(R.id.hysq_back);
        reBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                membershenqin.this.finish();
            }
        });
        tvCommit = findViewById(R.id.huiyuan_commit);
        tvCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // zhong is set by tapping a row in the dialog, and cancelling the dialog does not
               // clear it, so this only checks that some row was tapped at least once.
               if(zhong > 0){
                   // The stored uid becomes the request's "id" and zhong becomes a string, for
                   // example 2 gives "2".
                   getwx(new SaveData(membershenqin.this).getUid(),zhong+"");
               }else{
                   Toast.makeText(membershenqin.this,"请选择年卡类型",Toast.LENGTH_LONG).show();
               }
            }
        });
        tvTrueName = findViewById(R.id.huishen_name);
        tvGender = findViewById(R.id.huishen_gender);
        tvBirthday = findViewById(R.id.huishen_bir);
        tvAddress = findViewById(R.id.huishen_address);
        tvSchool = findViewById(R.id.huishen_school);
        tvGrade = findViewById(R.id.huishen_grade);
        tvNianKa = findViewById(R.id.huishen_nianxian);
        reToxuan = findViewById(R.id.huiyuan_xuanqixian);
        reToxuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               showQiXian();
            }
        });
    }
    /**
     * Builds a bottom-anchored dialog with three rows; tapping a row stores its number in zhong
     * and highlights it at size 18 in dark grey while the other two drop to size 14 in lighter
     * grey.
     */
    public void showQiXian(){
        final Dialog dialog = new Dialog(this,R.style.BottomDialogTheme);
        View view = LayoutInflater.from(this).inflate(R.layout.huiyuan_type,null);
        TextView tvQuedian = view.findViewById(R.id.mem_type_certain);
        TextView tvCancle = view.findViewById(R.id.mem_type_cancle);
        final TextView one = view.findViewById(R.id.mem_yinian);
        final  TextView er = view.findViewById(R.id.mem_ernian);
        final TextView three = view.findViewById(R.id.mem_sannian);
        one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                zhong = 1;
                one.setTextSize(18);
                one.setTextColor(Color.parseColor("#333333"));
                er.setTextSize(14);
                er.setTextColor(Color.parseColor("#666666"));
                three.setTextSize(14);
                three.setTextColor(Color.parseColor("#666666"));
            }
        });
        er.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                zhong = 2;
                one.setTextSize(14);
                one.setTextColor(Color.parseColor("#666666"));
                er.setTextSize(18);
                er.setTextColor(Color.parseColor("#333333"));
                three.setTextSize(14);
                three.setTextColor(Color.parseColor("#666666"));
            }
        });
        three.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                zhong = 3;
                one.setTextSize(14);
                one.setTextColor(Color.parseColor("#666666"));
                er.setTextSize(14);
                er.setTextColor(Color.parseColor("#666666"));
                three.setTextSize(18);
                three.setTextColor(Color.parseColor("#333333"));
            }
        });
        tvQuedian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // The price is 1200 per year, so zhong 2 shows the 2400 label; when zhong is still
               // 0 no branch matches and the label stays as it was.
               if(zhong == 1){
                   tvNianKa.setText("一年期会员卡 ￥1200");
               }else if(zhong == 2){
                   tvNianKa.setText("二年期会员卡 ￥2400");
               }else if(zhong ==3){
                   tvNianKa.setText("三年期会员卡 ￥3600");
               }
               dialog.dismiss();
            }
        });
        tvCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        // Setting gravity to BOTTOM is what anchors the dialog at the screen's bottom edge; the
        // layout params are read and written back unchanged.
        Window dialogwindow = dialog.getWindow();
        dialogwindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogwindow.getAttributes();
        dialogwindow.setAttributes(lp);
        dialog.show();

    }
    /**
     * Sends a GET with the uid in the query string, joins the body into one string and reads the
     * "data" object and its nested "schoolInfo". Any exception, including a missing key, is only
     * printed, and the views then keep their layout defaults.
     */
    private void getUserInfo(String uid){
        new Thread(new Runnable() {
            HttpURLConnection connectiond = null;
            @Override
            public void run() {
                try{
                  URL url = new URL("https://api.lessonhub.example/UserCenter/getUserInfo?uid="+uid);
                  connectiond = (HttpURLConnection) url.openConnection();
                  connectiond.setRequestMethod("GET");
                  connectiond.setConnectTimeout(3000);
                  // Asking for the response code sends the request, so the stream read below gets
                  // the body of that request.
                  Log.i("返回的状态码是",connectiond.getResponseCode()+"");
                  InputStream in = connectiond.getInputStream();
                  BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                  StringBuilder resbuild = new StringBuilder();
                  String line;
                  while((line = reader.readLine())!= null){
                      resbuild.append(line);
                  }
                  Log.i("返回的数据a",resbuild.toString());
                  String response = resbuild.toString();
                  JSONObject jsonObject = new JSONObject(response);
                  JSONObject userinfo = jsonObject.getJSONObject("data");
                    JSONObject schoolinfo = (JSONObject) userinfo.get("schoolInfo");
                    trueName = userinfo.getString("truename");
                    Gender = userinfo.getString("sex");
                    birthday = userinfo.getString("birthday");
                    // The three parts are joined with no separator between them.
                    address = schoolinfo.getString("province") + schoolinfo.getString("city") +schoolinfo.getString("town");
                    school = schoolinfo.getString("school_name");
                    grade = userinfo.getString("grade_name");
                    // The date is formatted here on the worker thread so the UI runnable only sets
                    // text.
                    final  String birthdayText = timeStamp2Date(birthday,"yyyy-MM-dd");

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tvTrueName.setText(trueName);
                            // Only "0" and "1" change the gender label; any other value leaves it
                            // as set in the layout.
                            if(Gender.equals("0")){
                                tvGender.setText("女");
                            }
                            if(Gender.equals("1")){
                                tvGender.setText("男");
                            }
                            tvBirthday.setText(birthdayText);
                            tvAddress.setText(address);
                            tvSchool.setText(school);
                            tvGrade.setText(grade);
                        }
                    });

                  Log.i("zhi是多少",response);
                }catch (Exception e){
                    e.printStackTrace();
                } finally {
                 if(connectiond!=null){
                     connectiond.disconnect();
                 }
                }
            }
        }).start();
    }

    /**
     * The server sends seconds, so appending "000" turns them into milliseconds; for example
     * "86400" becomes 86400000 ms, one day after the epoch, which prints as 1970-01-02 in a UTC
     * device zone. A missing or "null" value gives an empty string, and a non-numeric value makes
     * Long.valueOf throw NumberFormatException.
     */
    public static String timeStamp2Date(String seconds, String format) {
        if(seconds == null || seconds.isEmpty() || seconds.equals("null")){
            return "";
        }
        if(format == null || format.isEmpty()){
            format = "yyyy-MM-dd HH:mm:ss";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(new Date(Long.valueOf(seconds+"000")));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Clears the selection when the screen is left with the back key.
        zhong = 0;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        zhong = 0;
    }
    /**
     * Posts a JSON body with "id" and "goods_id" to the apply endpoint, reads the response's
     * "data" string as the order id and passes it on to get7value, which starts its own thread.
     * Every step runs off the UI thread, and any failure is only logged, so the user sees no
     * message.
     */
    public void getwx(final String whatid, final String sangpin){
        new Thread(new Runnable() {
            HttpURLConnection connection = null;
            @Override
            public void run() {
                try{
                    URL url = new URL("https://api.lessonhub.example/UserCenter/vipApply");
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setDoInput(true);
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setConnectTimeout(3000);
                    DataOutputStream dataOutputStream = new DataOutputStream(connection.getOutputStream());
                    JSONObject json = new JSONObject();
                    json.put("id", whatid);
                    json.put("goods_id",sangpin );
                    // writeBytes keeps only the low byte of each char, so the body matches the
                    // JSON only when all its characters are ASCII.
                    dataOutputStream.writeBytes(String.valueOf(json));
                    // Asking for the response code finishes sending the written body and waits for
                    // the server's reply.
                    Log.i("返回的状态码是的a",connection.getResponseCode()+"");
                    InputStream in = connection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    StringBuilder response = new StringBuilder();
                    String line;
                    while((line = reader.readLine()) != null){
                        response.append(line);
                    }
                    Log.i("返回的数据是a",response.toString());
                    String respp = response.toString();
                    JSONObject jsonObject = new JSONObject(respp);
                    // The "data" value is read as a string and used as the orderId in the next
                    // request.
                    String data = jsonObject.getString("data");
                    get7value(data);
                }catch (Exception e){
                    e.printStackTrace();
                    Log.i("网络出错了","whatfuck");
                }finally {
                    if(connection != null){
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * Fetches the APP-type payment parameters for the order and reads seven fields from "data".
     * The prepay id sits inside an object under the key "0". A missing key throws, and then
     * toWXPay is never called.
     */
    private void get7value(final String whatid){
        new Thread(new Runnable() {
            HttpURLConnection connectiond = null;
            @Override
            public void run() {
                try{
                    URL url = new URL("https://api.lessonhub.example/order/getPayInfo?tradeType=APP&orderId="+whatid);
                    connectiond = (HttpURLConnection) url.openConnection();
                    connectiond.setRequestMethod("GET");
                    connectiond.setConnectTimeout(3000);
                    Log.i("返回的状态码是",connectiond.getResponseCode()+"");
                    InputStream in = connectiond.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    StringBuilder resbuild = new StringBuilder();
                    String line;
                    while((line = reader.readLine())!= null){
                        resbuild.append(line);
                    }
                    Log.i("返回的数据a",resbuild.toString());
                    String response = resbuild.toString();
                    JSONObject jsonObject = new JSONObject(response);
                    final JSONObject jsonObject2 = jsonObject.getJSONObject("data");
                    final String prepayjj = jsonObject2.getJSONObject("prepayId").getString("0");
                    final String signjj = jsonObject2.getString("sign");
                    final String partnerjj = jsonObject2.getString("partnerId");
                    final String appIdjj = jsonObject2.getString("appId");
                    final String pacjj = jsonObject2.getString("package");
                    final String timeSjj = jsonObject2.getString("timeStamp");
                    final String nonjj = jsonObject2.getString("nonceStr");
                   runOnUiThread(new Runnable() {
                       @Override
                       public void run() {
                           // getJSONObject throws instead of returning null, so this check always
                           // passes once this runnable is reached.
                           if(jsonObject2!= null){
                               Log.i("signjj是什么aa",signjj);
                               // The pay request is started from the UI thread, but toWXPay then
                               // sends it from yet another thread.
                               toWXPay(signjj,prepayjj,partnerjj,appIdjj,pacjj,timeSjj,nonjj);
                           }
                       }
                   });
                }catch (Exception e){
                    e.printStackTrace();
                } finally {
                    if(connectiond!=null){
                        connectiond.disconnect();
                    }
                }
            }
        }).start();

    }
    /**
     * Creates the WeChat API object and registers it with the app id on each call, then fills a
     * PayReq and sends it from a new thread as the inline comment asks. Every field comes straight
     * from get7value's parsed response.
     */
    private void toWXPay(final String signdd, final String prepayIddd,final String partndd,final String appdd,final String pacdd,final String timedd,final String nondd){
        iwxapi = WXAPIFactory.createWXAPI(this,null);
        iwxapi.registerApp("YOUR_WECHAT_APP_ID");
        Runnable payRunnable = new Runnable() {  //这里注意要放在子线程
            @Override
            public void run() {
                PayReq request = new PayReq();
                request.appId = appdd;                  //微信开放平台审核通过的应用APPID
                request.partnerId = partndd;            //微信支付分配的商户号
                request.prepayId = prepayIddd;          //微信返回的支付交易会话ID
                // packageValue takes the response's "package" field, whose name is a reserved word
                // in Java.
                request.packageValue = pacdd;
                request.nonceStr = nondd;               //随机字符串
                request.timeStamp = timedd;             //时间戳
                request.sign = signdd;              //签名
                iwxapi.sendReq(request);//唤醒微信
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();

    }
}
