/*
 * Shows every live room in a vertical list. onCreate binds the views and sets up the RecyclerView,
 * then starts a worker thread that GETs the room list, reads the whole body and parses it twice:
 * with org.json for the code field, and with Gson into a LiveRoom kept in zhibojian. Back on the
 * UI thread, a "200" code shows the list with the adapter from NormalAdapter.getYu. Any other code
 * hides the list and shows the empty-state image and text. Network or parse exceptions are only
 * printed, so the views keep their layout defaults.
 */
package com.example.hyairclass.homebao;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.hyairclass.R;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**全部直播列表*/
public class zhiboliebiao extends Activity {
    ImageView ivno;  //暂无数据图片
    TextView tvno;   //暂无数据文字
    /**
     * Written on the worker thread and read later inside the runOnUiThread runnable that builds
     * the adapter.
     */
    private LiveRoom zhibojian;
    private RecyclerView recyclerView;
    RelativeLayout reBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zhiboliebiao);
        // initData must run before getZhiBoList, because the worker's UI callbacks use
        // recyclerView, tvno and ivno, which are assigned there.
        initData();
        getZhiBoList();
    }

    private void initData() {
        ivno = findViewById(R.id.zbl_iv_no);
        tvno = findViewById(R.id.zbl_tv_no);
        reBack = findViewById(R.id.zbl_back);
        reBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zhiboliebiao.this.finish();
            }
        });
        recyclerView = findViewById(R.id.zbl_recyclerview);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        // VERTICAL is also the default orientation of LinearLayoutManager, so the list scrolls top
        // to bottom either way.
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    //获取全部直播间
    private void getZhiBoList() {
        // Android does not allow network I/O on the main thread, so the request runs on a new
        // thread and each view change is posted back with runOnUiThread.
        new Thread(new Runnable() {
            public void run() {
                HttpURLConnection conn = null;
                try {
                    URL url = new URL("https://api.lessons.example/room/roomList");
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");
                    // This limits only the connect phase, to 3000 ms.
                    conn.setConnectTimeout(3000);
                    InputStream input = conn.getInputStream();
                    BufferedReader br = new BufferedReader(new InputStreamReader(input));
                    StringBuilder response = new StringBuilder();
                    String line;
                    // readLine drops the line breaks, so the body is joined into one line of JSON
                    // text, which both JSONObject and Gson accept.
                    while ((line = br.readLine()) != null) {
                        response.append(line);
                    }
                    Log.i("返回的数据a", response.toString());

                    String jsonStr = response.toString();
                    JSONObject js = new JSONObject(jsonStr);
                    // On Android, org.json's getString turns a numeric code into text, so 200 and
                    // "200" both match below. A missing "code" throws and goes to the catch.
                    String code = js.getString("code");
                    zhibojian = new Gson().fromJson(jsonStr, LiveRoom.class);
                    if (code.equals("200")) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                recyclerView.setVisibility(View.VISIBLE);
                                tvno.setVisibility(View.INVISIBLE);
                                ivno.setVisibility(View.INVISIBLE);
                                recyclerView.setAdapter(NormalAdapter.getYu(zhibojian, zhiboliebiao.this));
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                recyclerView.setVisibility(View.INVISIBLE);
                                tvno.setVisibility(View.VISIBLE);
                                ivno.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                } catch (Exception e) {
                    // A failure is only logged; neither the list nor the empty-state views change.
                    e.printStackTrace();
                } finally {
                    // conn is still null if building the URL or opening the connection threw,
                    // hence the check.
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }
}
