/*
 * Plays the video URL passed in the "wurl" extra with SuperPlayerView, then checks membership on a
 * background thread. onCreate loads the layout, starts playback, reads the uid from SaveData and
 * calls getUserInfo; that thread parses is_vip from the JSON reply and, on the UI thread, shows a
 * toast and starts a FiveMinute countdown when the value is "0".
 */
package com.example.hyairclass.homebao;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.example.hyairclass.R;
import com.example.hyairclass.mainfragment.SaveData;
import com.tencent.liteav.demo.play.SuperPlayerGlobalConfig;
import com.tencent.liteav.demo.play.SuperPlayerModel;
import com.tencent.liteav.demo.play.SuperPlayerView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class DianBoBoFang extends Activity {
    /**
     * Found in onCreate; onBackPressed relies on it being set.
     */
    SuperPlayerView mSuperPlayerView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dianbo_bofang);
        //接收值
        String videoUrl = getIntent().getStringExtra("wurl");//播放地址

        mSuperPlayerView=findViewById(R.id.my_superhero);

        SuperPlayerModel model = new SuperPlayerModel();
        model.videoURL = videoUrl;
        mSuperPlayerView.playWithMode(model);
        SaveData saveData=new SaveData(DianBoBoFang.this);
        String uid=saveData.getUid();
        // Playback has already started, so any limit takes effect only after the reply arrives.
        getUserInfo(uid);

    }
    private void smallWindow(){

        SuperPlayerGlobalConfig prefs = SuperPlayerGlobalConfig.getInstance();
        // 开启悬浮窗播放
        prefs.enableFloatWindow = true;
        // 悬浮窗位置和大小
        SuperPlayerGlobalConfig.TXRect rect = new SuperPlayerGlobalConfig.TXRect();
        rect.x = 0;
        rect.y = 0;
        rect.width = 810;
        rect.height = 540;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the default back handling.
        mSuperPlayerView.resetPlayer();
    }
    //用户信息
    private void getUserInfo(final String uid) {
        // Network I/O must stay off Android's main thread; UI work returns through runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection con = null;
                try {
                    URL url = new URL("https://api.school.example/UserCenter/getUserInfo?uid="+uid);
                    con = (HttpURLConnection) url.openConnection();
                    con.setRequestMethod("GET");
                    // Only connecting is limited to 3000 ms; reading keeps the default timeout.
                    con.setConnectTimeout(3000);
                    Log.i("返回的状态码是",con.getResponseCode()+"");
                    // getInputStream throws for error status codes, sending those replies to the
                    // catch, so no toast or countdown follows.
                    InputStream in = con.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    StringBuilder response = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                    Log.i("返回的数据a",response.toString());
                    String a=response.toString();
                    // Expects a data object holding schoolInfo and is_vip; a missing key throws
                    // JSONException and ends the run here.
                    JSONObject jsonObject = new JSONObject(a);
                    JSONObject data=jsonObject.getJSONObject("data");
                    data.getJSONObject("schoolInfo");
                    final String isvip=data.getString("is_vip");//是否是vip，0不是
                    // isvip is final so this Runnable can read it on the main thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(isvip.equals("0")){
                                Toast.makeText(DianBoBoFang.this,"非会员只能试看5分钟",Toast.LENGTH_LONG).show();
                                // The arguments work out to 300000 and 1000; 300000 ms is the five
                                // minutes the toast names.
                                FiveMinute fiveMinute=new FiveMinute(DianBoBoFang.this,1000*300,1000);
                                fiveMinute.start();
                            }
                        }
                    });
                    Log.i("zhi是多少",a);

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Releases the connection whether parsing succeeded or threw.
                    if (con != null) {
                        con.disconnect();
                    }
                }
            }
        }).start();
    }
}
