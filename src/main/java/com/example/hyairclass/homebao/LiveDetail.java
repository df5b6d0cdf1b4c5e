/*
 * Shows the detail page for one room, whose id and state arrive as Intent extras. onCreate runs
 * initData first, which binds the views, reads the extras and shows the intro page. It then runs
 * getZhiDetail, which fetches the room on a worker thread, fills quan and bian from the room
 * intro, starts getTeacherInfo and posts the texts and the list adapter to the UI thread. onClick
 * swaps the intro, content and DaGang pages inside one FrameLayout, signs the user up through
 * baomin, and starts StartLive or DianBoBoFang depending on the state extra. The worker thread
 * writes lrd, quan and bian, and the UI thread reads them.
 */
package com.example.hyairclass.homebao;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.hyairclass.R;
import com.example.hyairclass.loginandregister.APLogin;
import com.example.hyairclass.mainfragment.SaveData;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own click listener, so every view registered in initData ends up in the
 * single switch in onClick.
 */
public class LiveDetail extends Activity implements View.OnClickListener{
    RelativeLayout reBack;
    RelativeLayout reDaGang;
    RelativeLayout rebg;
    RelativeLayout recontent;
    // 直播间详情类
    LiveRoomDetail lrd;
    /**
     * Flat list of intro rows in display order: each title is followed by its desc lines. The
     * adapter reads it by position.
     */
    List<String> quan = new ArrayList<>();
    Map<String,List<String>> bb =  new HashMap<>();
    List<String> mu = new ArrayList<>();
    List<List<String>> zi = new ArrayList<>();
    /**
     * Positions in quan that hold a title. It starts with 0 from initData and gains one entry per
     * intro item, so the last entry equals quan.size() and matches no row.
     */
    List<Integer> bian = new ArrayList<>();
    /**
     * Running index of the next title in quan; each intro item advances it by its desc count plus
     * one for the title itself.
     */
    int  nextTitle = 0;
    FrameLayout fl;
    /**
     * The three pages are inflated once and swapped in and out of fl, so their filled-in texts
     * survive tab switches.
     */
    View ContentView;
    View DaGangView;
    View introView;
    /**
     * Indicator views, one per page; each tab click leaves only the matching one visible.
     */
    View introDi;
    View contentDi;
    View DagangDi;
    RelativeLayout reintro;
    ListView lv;

    // 讲座/课程 id
    String roomId;
    // 讲座/课程 正在/即将
    String tzhong;
    // 正在 已观看 + 观看视频的链接
    String vurl,yiguan;
    // 即将开课 已报名/限制人数
    String yi,limit;

    // 直接赋值的控件
    TextView tvPeople;      //观看人数 , 已报名/限制
    TextView tvRoomeName;   //直播间名
    TextView tvBaomin;      //报名按钮
    TextView tvTeachName,tvSubject,tvTime;

    TextView tvdiTeacher,tvdiSub,tvJiaonin,tvGrade;
    SimpleDraweeView sdv;
    // 讲座/课程 房间id
    String cRoomId;
    // 老师Id
    String tid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initData must run before getZhiDetail: it reads roomId from the Intent and binds rebg,
        // lv and the text views that the worker thread uses. In the other order the request would
        // go out before roomId is set.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.class_detail);
        initData();

getZhiDetail();

    }

    /**
     * Runs the request on a new thread, because Android throws NetworkOnMainThreadException for
     * network calls on the main thread. Every view change is posted back through runOnUiThread.
     */
    private void getZhiDetail() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    // roomId is appended to the query string as is, without encoding.
                    URL url = new URL("https://api.lessonhub.example/room/roomDetail?"+"roomId="+roomId);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    // A connect failure after 3000 ms throws into the catch below, and nothing on
                    // screen changes.
                    connection.setConnectTimeout(3000);
                    InputStream in = connection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    StringBuilder response = new StringBuilder();
                    String line;
                    // Lines are joined without separators, which is harmless for a JSON body.
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                    Log.i("返回的数据a",response.toString());
                    String r = response.toString();
                    Log.i("zhi是多少",r);

                    JSONObject jsonObject = new JSONObject(r);
                    String code = jsonObject.getString("code");

                    Gson g = new Gson();
                    // Gson maps the body onto LiveRoomDetail and replaces the placeholder created
                    // in initData. From here on, onClick sees a non-null room_detail if the body
                    // contained one.
                    lrd = g.fromJson(r,LiveRoomDetail.class);

                    // The subject is read on the worker thread, so the posted runnable only
                    // compares strings.
                    final String sbName = lrd.room_detail.subject;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Each of the nine subject names picks a background image. Any other
                            // subject leaves rebg with the background from its layout.
                            if(sbName.equals("语文")){
                                rebg.setBackgroundResource(R.mipmap.bendiyuwen);
                            }
                            else if(sbName.equals("数学")){
                                rebg.setBackgroundResource(R.mipmap.bendishuxue);
                            }
                            else if(sbName.equals("英语")){
                                rebg.setBackgroundResource(R.mipmap.bendiyinyu);
                            }
                            else if(sbName.equals("物理")){
                                rebg.setBackgroundResource(R.mipmap.bendiwuli);
                            }
                            else if(sbName.equals("地理")){
                                rebg.setBackgroundResource(R.mipmap.bendidili);
                            }
                            else if(sbName.equals("化学")){
                                rebg.setBackgroundResource(R.mipmap.bendihuaxue);
                            }
                            else if(sbName.equals("政治")){
                                rebg.setBackgroundResource(R.mipmap.bendizhenzhi);
                            }
                            else if(sbName.equals("历史")){
                                rebg.setBackgroundResource(R.mipmap.bendilisi);
                            }
                            else if(sbName.equals("生物")){
                                rebg.setBackgroundResource(R.mipmap.bendishenwu);
                            }
                        }
                    });
                    final String startTime =lrd.room_detail.class_start_time ;
                    final String creatorId =lrd.room_detail.room_creater_id;
                    final String roomIntro =lrd.room_detail.room_intro;

                    cRoomId = lrd.room_detail.room_id;
                    tid = lrd.room_detail.room_creater_id;

                    // room_intro 是 JSON 数组：每项有 title 和 desc 列表，bian 记下每个 title 在 quan 中的位置
                    JSONArray introItems = new JSONArray(roomIntro);
                    for (int i = 0 ; i < introItems.length() ; ++i){
                        final String t = (String) ((JSONObject)introItems.get(i)).get("title") ;

                            quan.add(t);
                            JSONArray des = (JSONArray) ((JSONObject)introItems.get(i)).get("desc");

                            // Example: items [{A,[a1,a2]},{B,[b1]}] give quan = [A,a1,a2,B,b1] and
                            // bian = [0,3,5]. Rows 0 and 3 are titles, and 5 equals the list size.
                            nextTitle =nextTitle+des.length()+1;
                            bian.add(nextTitle);

                        for(int j = 0 ;j<des.length();++j){
                            String descLine = (String) des.get(j);
                            quan.add(descLine);
                        }

                    }

                    // getTeacherInfo starts its own thread, so the teaching years and photo may
                    // appear before or after the texts posted below.
                    getTeacherInfo(creatorId);
                    // class_start_time is seconds since the epoch as text; timeStamp2Date turns it
                    // into a readable string.
                    final String startTimeText = timeStamp2Date(startTime,"yyyy-MM-dd HH:mm:ss");
                    // The adapter is set only here, after quan and bian are complete, so getCount
                    // and getView see the finished lists.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tvRoomeName.setText(lrd.room_detail.room_name);
                             tvTime.setText("授课时间："+startTimeText);
                            tvTeachName.setText("授课老师："+lrd.room_detail.teacher_name);
                            tvSubject.setText("授课学科："+lrd.room_detail.subject);

                            tvdiTeacher.setText("授课老师："+lrd.room_detail.teacher_name);
                            tvdiSub.setText("授课学科："+lrd.room_detail.subject);
                            tvGrade.setText("年级："+lrd.room_detail.grade);

                            // listView 适配器
                            lv.setAdapter(new MyLvAdapter());
                        }
                    });

                } catch (Exception e) {
                    // Any failure (network, JSON, Gson or a missing field) ends the worker.
                    // Runnables already posted still run, and the later steps are skipped.
                    e.printStackTrace();
                } finally {
                    if (connection != null) {
                        // The finally block releases the connection on both the success path and
                        // the failure path.
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }


    /**
     * Fetches the teacher record by room_creater_id on its own thread and fills the teaching-years
     * text and the photo on introView.
     */
    private void getTeacherInfo(final String teacherId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    URL url = new URL("https://api.lessonhub.example/teacherIdentify/"+teacherId);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    connection.setConnectTimeout(3000);
                    InputStream in = connection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    StringBuilder response = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                    Log.i("返回的数据a",response.toString());
                    String r = response.toString();
                    Log.i("zhi是多少",r);

                    JSONObject jsonObject = new JSONObject(r);
                    // org.json's getJSONObject and getString throw JSONException when "info" or a
                    // key is missing, which leaves both views unchanged.
                    JSONObject jo = jsonObject.getJSONObject("info");
                    final String teachYears =jo.getString("teach_years");
                    final String photoUrl = jo.getString("teacher_photo_url");
                        Log.i("uri是多少",photoUrl);
                         final Uri uri = Uri.parse(photoUrl);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tvJiaonin.setText("教龄"+teachYears);
                            // SimpleDraweeView is Fresco's image view and loads the picture from
                            // the URI itself.
                            sdv.setImageURI(uri);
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


    /**
     * Binds the views, registers the click targets, shows the intro page and reads the extras that
     * decide how the people count and the buttons behave.
     */
    public void initData(){

        reBack = findViewById(R.id.cd_back);
        reBack.setOnClickListener(this);
        rebg = findViewById(R.id.cd_bg);
        rebg.setOnClickListener(this);

       // The first title is always at row 0. This entry must exist before getZhiDetail appends the
       // positions of the later titles.
       bian.add(0);

        // This placeholder keeps lrd non-null until the fetch replaces it, so onClick can test
        // lrd.room_detail without a null lrd.
        lrd = new LiveRoomDetail();

        introDi = findViewById(R.id.c_d_introdi);
        contentDi = findViewById(R.id.c_d_content_di);
        DagangDi = findViewById(R.id.c_d_dagangdi);

        fl = findViewById(R.id.cd_mother);
        // Inflating with a null parent leaves each page detached until fl.addView attaches it.
        introView = View.inflate(this,R.layout.c_d_introduce,null);
        ContentView = View.inflate(this,R.layout.c_d_content,null);
        DaGangView = View.inflate(this,R.layout.c_d_dagang,null);

        // The sign-up button lives inside introView, so it is looked up there. Its clicks still
        // reach the c_d_baomin case in onClick.
        tvBaomin = introView.findViewById(R.id.c_d_baomin);
        tvBaomin.setOnClickListener(this);

        // 课程内容的 listView
        lv = ContentView.findViewById(R.id.c_d_lv);

        sdv = introView.findViewById(R.id.first_frsco);

        tvRoomeName = introView.findViewById(R.id.c_d_iname);
        tvTime = introView.findViewById(R.id.c_d_itime);
        tvTeachName = introView.findViewById(R.id.c_d_iteacher);
        tvSubject = introView.findViewById(R.id.c_d_isubject);

        tvdiTeacher = introView.findViewById(R.id.c_d_i_tea);
        tvdiSub = introView.findViewById(R.id.c_d_i_sub);
        tvJiaonin = introView.findViewById(R.id.c_d_i_nian);
        tvGrade = introView.findViewById(R.id.c_d_i_grade);

        tvPeople = introView.findViewById(R.id.c_d_renshu);

        reintro = findViewById(R.id.dianji_intro);
        recontent = findViewById(R.id.dianji_content);
        reDaGang = findViewById(R.id.dianji_dagang);

        reintro.setOnClickListener(this);
        reDaGang.setOnClickListener(this);
        recontent.setOnClickListener(this);

        // 默认加载
        fl.addView(introView);

        Intent intent = getIntent();

        // tzhong must be non-null, since equals is called on it here and again in onClick.
        tzhong = intent.getStringExtra("zhong");
        roomId = intent.getStringExtra("roomid");

        // State "2" reads the sign-up extras, shows the sign-up button and displays
        // signed-up/limit, e.g. "12/50".
        if(tzhong.equals("2")){
            tvBaomin.setVisibility(View.VISIBLE);
            yi = intent.getStringExtra("yibaomin");
            limit = intent.getStringExtra("limitNum");
            tvPeople.setText(yi+"/"+limit);
        }
        else if(tzhong.equals("1")){
            tvBaomin.setVisibility(View.INVISIBLE);
            yiguan = intent.getStringExtra("yiguankan");
            vurl = intent.getStringExtra("videourl");
            tvPeople.setText(yiguan+"人已观看");
        }

        Log.i("真的roomid是多少",roomId);

    }

    /**
     * 报名,并解析返回的结果
     */
    private void baomin(final String proomId ,final String puid){
        // Posts the sign-up on a worker thread and shows one toast chosen by the "code" field of
        // the reply.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    URL url = new URL("https://api.lessonhub.example/room/signUp");
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setDoInput(true);
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setConnectTimeout(3000);
                    DataOutputStream out = new DataOutputStream(connection.getOutputStream());
                    JSONObject jo = new JSONObject();
                    jo.put("roomId",proomId);
                    jo.put("uid",puid);
                    // The body is a JSON object with two string fields, roomId and uid.
                    out.writeBytes((String.valueOf(jo)));
                    // getResponseCode sends the request and reads the HTTP status. Here the status
                    // is only logged.
                    Log.i("返回的状态码是",connection.getResponseCode()+"");
                    // HttpURLConnection throws IOException from getInputStream when the status is
                    // 4xx or 5xx. That ends in the catch, and no toast is shown.
                    InputStream inputStream = connection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                    StringBuilder response = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                    Log.i("返回的数据a",response.toString());
                    String b = response.toString();

                    // 将返回的字符串转成JSONObject对象，取出 code
                    JSONObject jsonObject = new JSONObject(b);
                    // The toast depends on this body field, compared as a string, not on the HTTP
                    // status.
                    final String code = jsonObject.getString("code");

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(code.equals("200")){
                                Toast.makeText(LiveDetail.this,"恭喜你，报名成功",Toast.LENGTH_LONG).show();
                            }
                            else if (code.equals("40325")){// 40325    不是VIP会员
                                Toast.makeText(LiveDetail.this,"请先成为会员才能报名",Toast.LENGTH_LONG).show();
                            }
                            else if (code.equals("40330")){// 40330    须在开课30分钟前报名
                                Toast.makeText(LiveDetail.this,"请在开课30分钟前报名",Toast.LENGTH_LONG).show();
                            }
                            else if (code.equals("40340")){// 40340    已经超过房间人数限制
                                Toast.makeText(LiveDetail.this,"超过房间人数限制",Toast.LENGTH_LONG).show();
                            }
                            else if (code.equals("40350")){// 40350    不能重复报名
                                Toast.makeText(LiveDetail.this,"你已报名",Toast.LENGTH_LONG).show();
                            }
                            else{//etc      其他原因
                                Toast.makeText(LiveDetail.this,"服务器故障，请稍后再试",Toast.LENGTH_LONG).show();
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

    /**
     * Builds one row per entry in quan and styles it as a title or a desc line, depending on bian.
     */
    class  MyLvAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return quan.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is ignored, so every call builds a fresh TextView. setHeight takes
            // pixels.
            TextView tv = new TextView(LiveDetail.this);

            tv.setHeight(120);
            tv.setGravity(Gravity.CENTER_VERTICAL);
            // 位置在 bian 中的是标题行，其余是描述行
            for (int i = 0 ;i < bian.size(); ++i){
                // With bian = [0,3,5], positions 0 and 3 get title styling. Entry 5 is never
                // matched when quan has five rows.
                if(position == bian.get(i)){
                    tv.setTextSize(20);
                    tv.setText("   "+quan.get(position));

                    tv.setMaxLines(1);
                    tv.setEllipsize(TextUtils.TruncateAt.END);
                    return tv;
                }
            }
                // Desc rows use smaller text, up to two lines and a deeper indent than titles.
                tv.setTextSize(15);
                tv.setMaxLines(2);
                tv.setEllipsize(TextUtils.TruncateAt.END);
                tv.setText("          "+quan.get(position));

            return tv;


        }
    }

    /**
     * Tab clicks swap the page inside fl. The sign-up button checks login before calling baomin.
     * The rebg click opens a live or a playback screen depending on tzhong.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.cd_back :
                finish();
                break;
            case R.id.dianji_intro :
                // removeAllViews comes first, so fl holds one page at a time. Adding a page that
                // is already attached throws IllegalStateException.
                fl.removeAllViews();
                fl.addView(introView);
                introDi.setVisibility(View.VISIBLE);
                contentDi.setVisibility(View.GONE);
                DagangDi.setVisibility(View.GONE);
                break;
            case R.id.dianji_content :
                fl.removeAllViews();
                fl.addView(ContentView);
                introDi.setVisibility(View.GONE);
                contentDi.setVisibility(View.VISIBLE);
                DagangDi.setVisibility(View.GONE);
                break;
            case R.id.dianji_dagang :
                fl.removeAllViews();
                fl.addView(DaGangView);
                introDi.setVisibility(View.GONE);
                contentDi.setVisibility(View.GONE);
                DagangDi.setVisibility(View.VISIBLE);
                break;
            case R.id.c_d_baomin :
                // 先判断是否登录，没登录就跳转登录页面
                SaveData saveData = new SaveData(this);
                String id = saveData.getUid();
                // A null or empty uid counts as not logged in.
                if (id != null && !id.equals("")) {
                    baomin(roomId,id);
                }else {
                    Toast.makeText(LiveDetail.this, "请先登录", Toast.LENGTH_LONG).show();
                    startActivity(new Intent(LiveDetail.this, APLogin.class));
                }
                break;
            case R.id.cd_bg :
                // Playback starts only in state "1" with a login; without a login nothing happens.
                // State "2" enters the live class from 30 minutes before class_start_time, once the
                // room's details have loaded; before that it only shows the toast.
                if(tzhong.equals("2")){
                    // Both sides are in seconds: currentTimeMillis / 1000 against the start time
                    // minus 1800. With class_start_time "10000", entry opens at 8200. Long.valueOf
                    // throws NumberFormatException on non-numeric text.
                    if (lrd.room_detail != null && System.currentTimeMillis() / 1000
                            >= Long.valueOf(lrd.room_detail.class_start_time) - 30 * 60) {
                        Intent intent = new Intent(LiveDetail.this,StartLive.class);
                        intent.putExtra("rid",roomId);
                        startActivity(intent);
                    }else {
                        Toast.makeText(LiveDetail.this,"请在课程开课前30分钟进入",Toast.LENGTH_LONG).show();
                    }
                }
                else if(tzhong.equals("1")){
                    SaveData saveData1 = new SaveData(this);
                    if (saveData1.getUid() != null && !saveData1.getUid().equals("")){
                        Intent intent = new Intent(LiveDetail.this,DianBoBoFang.class);
                        // The URL from the "videourl" extra is passed on under the key "wurl".
                        intent.putExtra("wurl",vurl);
                        startActivity(intent);
                    }
                }
                break;
        }

    }
    /**
     * 时间戳（秒）转换成字符串
     */
    public static String timeStamp2Date(String timeStamp, String pat) {
        // The literal text "null" is handled like a missing value, so Long.valueOf never parses
        // it.
        if (timeStamp == null || timeStamp.isEmpty() || timeStamp.equals("null")) {
            return "";
        }
        if (pat == null || pat.isEmpty()) {
            pat = "yyyy-MM-dd HH:mm:ss";
        }
        // Appending "000" multiplies seconds by 1000 as text: "90" becomes "90000" milliseconds,
        // which is 90 seconds after the epoch.
        String timeStampstr = timeStamp + "000";
        // SimpleDateFormat formats in the device's default time zone and locale.
        SimpleDateFormat sdf = new SimpleDateFormat(pat);
        return sdf.format(new Date(Long.valueOf(timeStampstr)));
    }
}
