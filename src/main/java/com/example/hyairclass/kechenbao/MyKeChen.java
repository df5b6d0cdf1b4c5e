/*
 * Builds the my-courses page: the constructor inflates the layout, initView wires the list and two
 * tab labels, and each tab click fetches the user's courses for the future or history period. Both
 * fetch methods run an HTTP GET on a new thread and parse the body with Gson. Then, on the UI
 * thread, they store the result in keChenInfo and attach MyKcAdapter, which reads rows straight
 * from that shared field. The user id comes from SaveData, and when it is empty a tab click opens
 * APLogin instead of fetching. An empty-state image and text are shown when the reply code is not
 * 200.
 */
package com.example.hyairclass.kechenbao;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.hyairclass.R;
import com.example.hyairclass.homebao.LiveDetail;
import com.example.hyairclass.loginandregister.APLogin;
import com.example.hyairclass.mainfragment.SaveData;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class MyKeChen {
    Activity mactivity;
     /**
      * Replaced whole after each fetch; the adapter and the item-click listener index into it by
      * position, so it has to be set before the list gets an adapter.
      */
     KeChenInfo keChenInfo;
    View mView;
    JSONObject responseJson;
    ListView lv;
    ImageView  iv;
    TextView tvDaiKaishi,tvYiJieSu,tvwu;
    MyKcAdapter kcAdapter;
    /**
     * The layout is inflated once here, and its child views are looked up later in initData.
     */
    public MyKeChen(Activity activity) {
        this.mactivity=activity;
        mView = View.inflate(mactivity, R.layout.my_kechen,null);
    }

    /**
     * Must run once to wire the listeners and start the first load; it returns the same inflated
     * view each time.
     */
    public View initView(){
        initData();
        return mView;
    }
    /**
     * Opens APLogin only when no uid is stored; with a uid it does nothing.
     */
    public void teshu(){
        String realid=new SaveData(mactivity).getUid();
        if (realid!=null&&!realid.equals("")){

        }else {
            Intent intent=new Intent(this.mactivity,APLogin.class);
            mactivity.startActivity(intent);
        }
    }
    private void initData() {
        kcAdapter=new MyKcAdapter();
        iv=mView.findViewById(R.id.kc_biao);
        tvwu=mView.findViewById(R.id.kc_biao1);
        // Read once; the tab listeners capture this value, so a uid saved after the page is built
        // is not seen by them until initData runs again.
        String realid=new SaveData(mactivity).getUid();
        lv=mView.findViewById(R.id.kc_lv);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the length of signup_ids is used, with integer division: a 5-character
                // value gives (5+1)/2-2 = 1, a 3-character value gives 0, and an empty one gives
                // -2.
                String shenbaoshu=keChenInfo.data.get(position).signup_ids;
                int idsLength=shenbaoshu.length();
                int baomin=idsLength+1;
                int baomiNumber=(baomin/2)-2;
                Intent intent=new Intent(mactivity, LiveDetail.class);
                intent.putExtra("roomid",keChenInfo.data.get(position).room_id);
                // All extras are passed as strings, including the computed count, which is turned
                // into text.
                intent.putExtra("zhong","2");
                intent.putExtra("yibaomin",(baomiNumber+""));
                intent.putExtra("limitNum",keChenInfo.data.get(position).room_mem_limit);
                mactivity.startActivity(intent);

            }
        });
        // Without a stored uid nothing is fetched, and the list gets no adapter.
        if (realid!=null&&!realid.equals("")){
            getKeChen(realid,"future");
        }
        tvDaiKaishi=mView.findViewById(R.id.kc_daikaishi);
        tvYiJieSu=mView.findViewById(R.id.kc_yijiesu) ;
        tvDaiKaishi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (realid!=null&&!realid.equals("")){
                    refreshKeChen(realid,"future");
                }else {
                    Intent intent=new Intent(mactivity, APLogin.class);
                    mactivity.startActivity(intent);
                }
                // The active tab turns dark and the other light gray whether or not a fetch was
                // started.
                tvDaiKaishi.setTextColor(Color.parseColor("#1A1A1A"));
                tvYiJieSu.setTextColor(Color.parseColor("#B3B3B3"));
            }
        });
        tvYiJieSu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvDaiKaishi.setTextColor(Color.parseColor("#B3B3B3"));
                tvYiJieSu.setTextColor(Color.parseColor("#1A1A1A"));
                if (realid!=null&&!realid.equals("")){
                    refreshKeChen(realid,"history");
                }else {
                    Intent intent=new Intent(mactivity, APLogin.class);
                    mactivity.startActivity(intent);
                }
            }
        });

    }
    /**
     * Used for the first load; unlike refreshKeChen, it attaches the adapter only when the code is
     * 200 and at least one row came back.
     */
    private void getKeChen(String id,String whattime) {
            new Thread((new Runnable() {
                @Override
                public void run() {
                    HttpURLConnection connection=null;
                    try {
                        // The period goes in the time query parameter; the callers here pass only
                        // future or history.
                        URL url=new URL("https://api.courseapp.example/UserCenter/myCourse?id="+id+"&time="+whattime);
                        connection=(HttpURLConnection) url.openConnection();
                        connection.setRequestMethod("GET");
                        connection.setConnectTimeout(3000);
                        InputStream is=connection.getInputStream();
                        BufferedReader reader=new BufferedReader(new InputStreamReader(is));
                        StringBuilder response=new StringBuilder();
                        String line;
                        // Line breaks are dropped as lines are joined; JSON parsing does not need
                        // them.
                        while ((line=reader.readLine())!=null){
                            response.append(line);
                        }
                        Log.i("返回的数据a",response.toString());
                        //下面对获取到的response进行同行json格式化
                        final String shuzu=response.toString();
                        Gson gson=new Gson();
                        // The body is parsed twice, by Gson for the typed object and by JSONObject
                        // for code; a malformed body throws here and goes to the catch, leaving
                        // the UI unchanged.
                        final KeChenInfo info=gson.fromJson(shuzu,KeChenInfo.class);
                        responseJson=new JSONObject(shuzu);
                        final String code =responseJson.getString("code");
                        // Views may only be changed on the UI thread, and keChenInfo is assigned
                        // there too, on the same thread the adapter reads it from.
                        mactivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                keChenInfo=info;
                                if (!code.equals("200")){
                                    iv.setVisibility(View.VISIBLE);
                                    tvwu.setVisibility(View.VISIBLE);
                                    }else {
                                    // With code 200 and no rows, the empty-state views keep their
                                    // visibility and no adapter is set.
                                    if (keChenInfo.data.size()>0){
                                        iv.setVisibility(View.GONE);
                                        tvwu.setVisibility(View.GONE);
                                        lv.setAdapter(kcAdapter);
                                    }
                                }
                            }
                        });

                        
                    } catch (Exception e) {
                        // Network and parse failures are only printed; the user gets no message
                        // and the old list stays.
                        e.printStackTrace();
                    }finally {
                        // Runs on every path, including after an exception.
                        if (connection!=null){
                            connection.disconnect();
                        }
                    }

                }
            })).start();
    }
    /**
     * Used by the tab clicks; it follows the same request and parse steps as getKeChen but differs
     * in when the adapter is attached.
     */
    private void refreshKeChen(String id,String whattime) {
        new Thread((new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection=null;
                try {
                    URL url=new URL("https://api.courseapp.example/UserCenter/myCourse?id="+id+"&time="+whattime);
                    connection=(HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    connection.setConnectTimeout(3000);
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
                    Gson gson=new Gson();
                    final KeChenInfo info=gson.fromJson(shuzu,KeChenInfo.class);
                    // Here code comes from the Gson object instead of a second JSON parse.
                    final String code =info.code;
                    mactivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            keChenInfo=info;
                            // Set before the code check, so the list redraws on every reply; when
                            // data is null, getCount yields zero rows.
                            lv.setAdapter(kcAdapter);
                            if (!code.equals("200")){
                               iv.setVisibility(View.VISIBLE);
                                tvwu.setVisibility(View.VISIBLE);
                            }else {
                                if (keChenInfo.data.size()>0){
                                    iv.setVisibility(View.GONE);
                                    tvwu.setVisibility(View.GONE);
                                }
                            }
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }finally {
                    if (connection!=null){
                        connection.disconnect();
                    }
                }

            }
        })).start();
    }

    //下面将1540516941 格式的时间转换为 2019-06-03 19:33 格式
    public static String timeStamp2Date(String seconds, String format) {
        // Null, empty or the literal text null all return an empty string, so a missing time shows
        // as a blank label.
        if (seconds == null || seconds.isEmpty() || seconds.equals("null")) {
            return "";
        }
        // A missing pattern falls back to full date with seconds.
        if (format == null || format.isEmpty()) {
            format = "yyyy-MM-dd HH:mm:ss";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        // Appending three zeros turns seconds into milliseconds for Date, e.g. 60 becomes 60000;
        // non-digit input makes Long.valueOf throw NumberFormatException, and output uses the
        // device's default time zone.
        return sdf.format(new Date(Long.valueOf(seconds + "000")));
    }
    /**
     * Reads rows from keChenInfo at draw time, so replacing that field and setting the adapter
     * again is what refreshes the list.
     */
    class MyKcAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            // A reply without a data list gives zero rows.
            if (keChenInfo.data!=null){
                return keChenInfo.data.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            // getItem and getItemId are not relied on; the click listener indexes keChenInfo.data
            // by position itself.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row view is inflated on each call, and convertView is not reused.
            View kcview=View.inflate(mactivity,R.layout.kechen_lv,null);
            TextView kc_sub=kcview.findViewById(R.id.kc_sub);//科目
            TextView kc_name=kcview.findViewById(R.id.kc_name);
            TextView kc_teacher=kcview.findViewById(R.id.kc_teacher);
            TextView kc_time=kcview.findViewById(R.id.kc_time);
            // The start time arrives as epoch seconds text and is formatted here.
            String shijian=timeStamp2Date(keChenInfo.data.get(position).class_start_time,"yyyy-MM-dd HH:mm:ss");
            kc_sub.setText(keChenInfo.data.get(position).subject_name);
            kc_name.setText(keChenInfo.data.get(position).room_name);
            kc_teacher.setText("名师： "+keChenInfo.data.get(position).teacher_name);
            kc_time.setText(shijian);
            return kcview;
        }
    }
}
