/*
 * Builds the home screen from one inflated layout. It holds a search entry, a four-image banner
 * that advances by itself, five subject icons, and two horizontal lists of live rooms and recorded
 * lessons. The constructor inflates the layout, wires the views and listeners in initData and
 * starts the banner thread. initView then launches background GET requests; their JSON is parsed
 * with Gson and handed, on the UI thread, to NormalAdapter or DianBoAdapter. Those adapters show
 * at most four entries, format second-based timestamps with timeStamp2Date, and open detail
 * screens with item values as intent extras.
 */
package com.example.hyairclass.homebao;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.example.hyairclass.R;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, so one onClick serves the search text, the five subject icons
 * and both "more" rows, told apart by view id.
 */
public class HomePager implements View.OnClickListener {
    List<String> he = new ArrayList<>();
    /**
     * Filled by initLv with four ImageViews; the list index is the banner page number that
     * VpAdapter shows.
     */
    List<ImageView> bannerViews = new ArrayList<>();
    /**
     * Starts as an empty LiveRoom and is replaced from the request thread in getZhiBoList once a
     * response is parsed.
     */
    private LiveRoom zhibojian;
    /**
     * Set from the request thread in getDianBo; null until that response is parsed.
     */
    DianBoInfo dianbodata;
    RecyclerView dianbore;
    /**
     * The single root layout. Every findViewById in initData searches inside it, and initView
     * returns it.
     */
    private View view;
    private RelativeLayout reToMore;
    private RecyclerView recyclerView;
    RelativeLayout reDianboToMore;
    TextView tvToSearch;
    ViewPager vp;
    ListView lv;
    ImageView ivToChina;
    ImageView ivToMath;
    ImageView ivToEnglish;
    ImageView ivToWuLi;
    ImageView ivToHuaXue;
    TextView tv1,tv2,tv3,tv4;
    /**
     * Used to build intents, to post work with runOnUiThread, and as the stop signal for the
     * banner loop through isDestroyed.
     */
    Activity mactivity;
    TextView textView;

    public HomePager(Activity mactivity) {
        // Inflated before initData runs, because initData looks up every child view inside this
        // root. The null parent means it is not attached here.
        view= View.inflate(mactivity,R.layout.home_pager,null);
        this.mactivity=mactivity;
        initData();
        // The banner auto-play starts here, once per instance, and stops when the activity is
        // destroyed. The network requests start only when initView is called.
        autoPlayView();
    }
    /**
     * Each call starts three new request threads and returns the view built in the constructor at
     * once. The lists fill in later, when the responses arrive.
     */
    public View initView(){



        getZhiBoList();
        getDianBo();
        getTeacherInfo();
        return view;
    }
    /**
     * Must run after the layout is inflated. It builds the banner views before the pager adapter
     * is set, so the adapter's four pages find four views.
     */
    public void initData() {
// 搜索
        tvToSearch=view.findViewById(R.id.hp_tosearch);
        tvToSearch.setOnClickListener(this);
//        轮播
        vp=view.findViewById(R.id.hp_vp);
        initLv();
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Highlights the dot matching the selected page and whitens the other three. Page
                // 2 makes tv3 blue and tv1, tv2 and tv4 white. Positions above 3 change nothing.
                if (i==0){
                    tv1.setBackgroundResource(R.drawable.smallcirblue);
                    tv2.setBackgroundResource(R.drawable.smallcirwhite);
                    tv3.setBackgroundResource(R.drawable.smallcirwhite);
                    tv4.setBackgroundResource(R.drawable.smallcirwhite);
                }else if (i==1){
                    tv1.setBackgroundResource(R.drawable.smallcirwhite);
                    tv2.setBackgroundResource(R.drawable.smallcirblue);
                    tv3.setBackgroundResource(R.drawable.smallcirwhite);
                    tv4.setBackgroundResource(R.drawable.smallcirwhite);
                }else if (i==2){
                    tv1.setBackgroundResource(R.drawable.smallcirwhite);
                    tv2.setBackgroundResource(R.drawable.smallcirwhite);
                    tv3.setBackgroundResource(R.drawable.smallcirblue);
                    tv4.setBackgroundResource(R.drawable.smallcirwhite);
                }else if (i==3){
                    tv1.setBackgroundResource(R.drawable.smallcirwhite);
                    tv2.setBackgroundResource(R.drawable.smallcirwhite);
                    tv3.setBackgroundResource(R.drawable.smallcirwhite);
                    tv4.setBackgroundResource(R.drawable.smallcirblue);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // Assigned after the listener above is registered. This works because the listener reads
        // them only when a page is selected, after this method has finished.
        tv1=view.findViewById(R.id.hp_sc01);
        tv2=view.findViewById(R.id.hp_sc02);
        tv3=view.findViewById(R.id.hp_sc03);
        tv4=view.findViewById(R.id.hp_sc04);
        // The banner list is already filled by initLv at this point, so instantiateItem can index
        // positions 0 to 3.
        vp.setAdapter(new VpAdapter());
//        科目图标
        ivToChina=view.findViewById(R.id.home_img_china);
        ivToMath=view.findViewById(R.id.home_img_math);
        ivToEnglish=view.findViewById(R.id.home_img_eng);
        ivToWuLi=view.findViewById(R.id.home_img_wuli);
        ivToHuaXue=view.findViewById(R.id.home_img_huaxue);
        ivToChina.setOnClickListener(this);
        ivToMath.setOnClickListener(this);
        ivToEnglish.setOnClickListener(this);
        ivToWuLi.setOnClickListener(this);
        ivToHuaXue.setOnClickListener(this);
        //        点播
        reDianboToMore=view.findViewById(R.id.hp_dianbo_tomore);
        reDianboToMore.setOnClickListener(this);
        // The recorded-lesson list gets no adapter here; getDianBo sets one after a successful
        // response.
        dianbore=view.findViewById(R.id.home_dianbo_recyclerview);
        LinearLayoutManager dianBoLayoutManager = new LinearLayoutManager(mactivity);
        dianbore.setLayoutManager(dianBoLayoutManager);
        dianBoLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        dianbore.setItemAnimator(new DefaultItemAnimator());
//        直播间
        zhibojian=new LiveRoom();
        // Like the recorded list, this list gets its adapter only after getZhiBoList receives code
        // "200".
        recyclerView = view.findViewById(R.id.home_recyclerview);
        LinearLayoutManager zhiBoLayoutManager = new LinearLayoutManager(mactivity);
        recyclerView.setLayoutManager(zhiBoLayoutManager);
        zhiBoLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        reToMore=view.findViewById(R.id.hp_tomore);
        reToMore.setOnClickListener(this);
    }
    @Override
    public void onClick(View view){
        // The parameter shadows the root view field, so getId here refers to the clicked view.
        switch (view.getId()){
            case R.id.hp_tosearch:
                Intent tosearch=new Intent(mactivity,HpSearch.class);
                mactivity.startActivity(tosearch);
                break;
            case R.id.home_img_china:
                Intent toyuwen=new Intent(mactivity,SubList.class);
                // Each subject icon sends its own pair of extras to SubList: a code string under
                // "what" and the subject label under "it".
                toyuwen.putExtra("what","1");
                toyuwen.putExtra("it","语文");
                mactivity.startActivity(toyuwen);
                break;
            case R.id.home_img_eng:
                Intent toyinyu=new Intent(mactivity,SubList.class);
                toyinyu.putExtra("what","3");
                toyinyu.putExtra("it","英语");
                mactivity.startActivity(toyinyu);
                break;
            case R.id.home_img_huaxue:
                Intent tohuaxue=new Intent(mactivity,SubList.class);
                tohuaxue.putExtra("what","7");
                tohuaxue.putExtra("it","化学");
                mactivity.startActivity(tohuaxue);
                break;
            case R.id.home_img_math:
                Intent toshuxue=new Intent(mactivity,SubList.class);
                toshuxue.putExtra("what","2");
                toshuxue.putExtra("it","数学");
                mactivity.startActivity(toshuxue);
                break;
            case R.id.home_img_wuli:
                Intent towuli=new Intent(mactivity,SubList.class);
                towuli.putExtra("what","8");
                towuli.putExtra("it","物理");
                mactivity.startActivity(towuli);
                break;
            case R.id.hp_tomore:
                // Opens the full live-room list; no extras are passed.
                Intent toliebiao=new Intent(mactivity,zhiboliebiao.class);
                mactivity.startActivity(toliebiao);

                break;
            case R.id.hp_dianbo_tomore:
                // Opens the full recorded-lesson list; no extras are passed.
                Intent dianboliebiao=new Intent(mactivity,DianBoList.class);
                mactivity.startActivity(dianboliebiao);

                break;
        }
    }

    /**
     * Creates the four banner ImageViews in page order. Their count must match VpAdapter.getCount
     * and the four dots handled in onPageSelected.
     */
    public void initLv(){
        ImageView banner01 = new ImageView(mactivity);
        banner01.setBackgroundResource(R.mipmap.banner01);
        bannerViews.add(banner01);
        ImageView banner02 = new ImageView(mactivity);
        banner02.setBackgroundResource(R.mipmap.banner02);
        bannerViews.add(banner02);
        ImageView banner03 = new ImageView(mactivity);
        banner03.setBackgroundResource(R.mipmap.banner03);
        bannerViews.add(banner03);
        ImageView banner04 = new ImageView(mactivity);
        banner04.setBackgroundResource(R.mipmap.banner04);
        bannerViews.add(banner04);
    }
    /**
     * Serves the prebuilt banner ImageViews as pager pages instead of inflating new ones.
     */
    class VpAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // A fixed count that equals the number of views initLv adds. Adding a banner requires
            // changing both places.
            return 4;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            // An identity check works because instantiateItem returns the page view itself as the
            // key object.
            return view==o;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View view = bannerViews.get(position);
            // Adds the stored ImageView object directly, so the same view is reused every time its
            // page comes back into range.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // The view must be removed here before it can be added again later, since a view can
            // have only one parent.
            container.removeView((View) object);
        }
    }
    /**
     * Runs on its own thread and advances the pager every 2000 ms. Changes to the pager are posted
     * to the UI thread, because views may only be touched there.
     */
    private void autoPlayView(){
        new Thread(new Runnable() {
            @Override
            public void run() {
              // Checked before each step, so the loop ends within one sleep interval after the
              // activity is destroyed.
              while (!mactivity.isDestroyed()) {
                mactivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                                    // Wraps after the last page. Current item 3 goes back to 0,
                                    // and items 0 to 2 step forward by one.
                                    if(vp.getCurrentItem()<3){
                                        vp.setCurrentItem(vp.getCurrentItem()+1);
                                    }else{
                                        vp.setCurrentItem(0);
                                    }

                    }
                });
                // Sleeping happens on the background thread, so the UI thread is never blocked.
                SystemClock.sleep(2000);
                }
            }
        }).start();
    }
    /**
     * Downloads the live-room list on a new thread. When the response code is "200", it shows the
     * list through NormalAdapter.
     */
    private void getZhiBoList(){

        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    URL reqURL = new URL("https://api.lessons.example/room/roomList");
                    connection = (HttpURLConnection) reqURL.openConnection();
                    connection.setRequestMethod("GET");
                    // Only a connect timeout of 3000 ms is set; reading the body uses the
                    // connection's default read timeout.
                    connection.setConnectTimeout(3000);
                    InputStream is = connection.getInputStream();
                    BufferedReader br = new BufferedReader(new InputStreamReader(is));
                    StringBuilder result = new StringBuilder();
                    String s = "";
                    // readLine strips line breaks, and the lines are joined without separators.
                    // JSON still parses, since whitespace between tokens is optional.
                    while ((s = br.readLine()) != null) {
                        result.append(s);
                    }
                    Log.i("返回的直播间",result.toString());
                    String jsonStr=result.toString();
                    // A body that is not a JSON object, or that has no "code" field, throws
                    // JSONException. That exception is caught below, and no adapter is set.
                    JSONObject json = new JSONObject(jsonStr);
                    String code= json.getString("code");
                    Gson gson=new Gson();
                    // The whole body is mapped onto LiveRoom before the code is checked. The field
                    // is therefore replaced even when the code is not "200".
                    zhibojian =gson.fromJson(jsonStr, LiveRoom.class);
                    if (code.equals("200")) {
                        // The adapter must be set on the UI thread; this request thread may not
                        // touch views.
                        mactivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                recyclerView.setAdapter(new NormalAdapter(zhibojian));
                            }
                        });
                    }
                } catch (Exception e) {
                    // Any network, parse or mapping failure is only logged, and the live list
                    // stays without an adapter.
                    e.printStackTrace();
                } finally {
                    // Runs on success and on failure alike, and releases the connection once the
                    // body has been read.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }
    /**
     * Uses the same request steps as getZhiBoList for the recorded-lesson endpoint. It fills
     * dianbodata and sets DianBoAdapter on dianbore when the code is "200".
     */
    private void getDianBo(){

        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    URL reqURL = new URL("https://api.lessons.example/vod/recordList");
                    connection = (HttpURLConnection) reqURL.openConnection();
                    connection.setRequestMethod("GET");
                    connection.setConnectTimeout(3000);
                    InputStream is = connection.getInputStream();
                    BufferedReader br = new BufferedReader(new InputStreamReader(is));
                    StringBuilder result = new StringBuilder();
                    String s = "";
                    while ((s = br.readLine()) != null) {
                        result.append(s);
                    }
                    Log.i("返回的点播",result.toString());
                    String jsonStr=result.toString();
                    JSONObject json = new JSONObject(jsonStr);
                    String code= json.getString("code");
                    Gson gson=new Gson();
                    dianbodata =gson.fromJson(jsonStr, DianBoInfo.class);
                    if (code.equals("200")) {
                        mactivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dianbore.setAdapter(new DianBoAdapter(dianbodata));
                            }
                        });
                    }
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
     * Uses the same request steps against the teacher endpoint. It only logs the body and reads
     * its "code" field, which throws and gets logged if the field is absent.
     */
    private void getTeacherInfo(){

        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    URL reqURL = new URL("https://api.lessons.example/teacherIdentify");
                    connection = (HttpURLConnection) reqURL.openConnection();
                    connection.setRequestMethod("GET");
                    connection.setConnectTimeout(3000);
                    InputStream is = connection.getInputStream();
                    BufferedReader br = new BufferedReader(new InputStreamReader(is));
                    StringBuilder result = new StringBuilder();
                    String s = "";
                    while ((s = br.readLine()) != null) {
                        result.append(s);
                    }
                    Log.i("返回的教师",result.toString());
                    String jsonStr=result.toString();
                    JSONObject json = new JSONObject(jsonStr);
                    json.getString("code");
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
     * Binds up to four live rooms from a parsed LiveRoom into the horizontal home list.
     */
    class NormalAdapter extends RecyclerView.Adapter<NormalAdapter.VH> {
        //JavaBean连接List
        private LiveRoom liveRoom;
        /**
         * Keeps the object it is given. liveRoom.roomList must be non-null, because getItemCount
         * and onBindViewHolder read it directly.
         */
        public NormalAdapter(LiveRoom data) {
            this.liveRoom =data;
        }

        //        核心绑定数据
        @Override
        public void onBindViewHolder(VH vh, int position) {

            String intro="";
            // A null room_intro makes the JSONArray constructor throw JSONException. That is
            // caught below and leaves intro empty.
            String room_intro=liveRoom.roomList.get(position).room_intro;
            try {
                // room_intro holds a JSON array of objects, each with a "title" string and a
                // "desc" string array. Malformed text stops the loop and leaves intro with whatever
                // was built so far.
                JSONArray jary=new JSONArray(room_intro);
                String entry="";
                for(int i=0;i<jary.length();i++){
                    JSONObject jo=(JSONObject)jary.get(i);
                    String title=jo.getString("title");
                    JSONArray desc=jo.getJSONArray("desc");
                    String descText="";
                    for (int j=0;j<desc.length();j++){
                        String descItem=desc.getString(j);
                        // Prepending reverses the order, so desc ["x","y"] gives "yx", and with
                        // title "A" the entry adds "Ayx" to intro.
                        descText=descItem+descText;
                    }
                    entry=title+descText;
                    intro=intro+entry;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // These locals are captured by the click listener, so the extras carry the values read
            // at bind time.
            String yibaomin=liveRoom.roomList.get(position).signup_nums;
            String limitNum=liveRoom.roomList.get(position).room_mem_limit;
            String class_start_time=liveRoom.roomList.get(position).class_start_time;
            String roomId=liveRoom.roomList.get(position).room_id;

            // class_start_time is in seconds; timeStamp2Date returns "" for null, empty or "null"
            // text.
            String startTimeText=timeStamp2Date(class_start_time,"yyyy-MM-dd HH:mm:ss");

            String subject_name=liveRoom.roomList.get(position).subject_name;
            // A subject name outside these nine clears the thumbnail a recycled holder may still
            // show.
            if(subject_name.equals("语文")){
                vh.ivThumbnail.setImageResource(R.mipmap.bendiyuwen);
            }else if(subject_name.equals("数学")){
                vh.ivThumbnail.setImageResource(R.mipmap.bendishuxue);
            }else if(subject_name.equals("英语")){
                vh.ivThumbnail.setImageResource(R.mipmap.bendiyinyu);
            } else if(subject_name.equals("物理")){
                vh.ivThumbnail.setImageResource(R.mipmap.bendiwuli);
            }else if(subject_name.equals("地理")){
                vh.ivThumbnail.setImageResource(R.mipmap.bendidili);
            }
            else if(subject_name.equals("化学")){
                vh.ivThumbnail.setImageResource(R.mipmap.bendihuaxue);
            }
            else if(subject_name.equals("政治")){
                vh.ivThumbnail.setImageResource(R.mipmap.bendizhenzhi);
            }
            else if(subject_name.equals("历史")){
                vh.ivThumbnail.setImageResource(R.mipmap.bendilisi);
            }else if(subject_name.equals("生物")){
                vh.ivThumbnail.setImageResource(R.mipmap.bendishenwu);
            }else {
                vh.ivThumbnail.setImageDrawable(null);
            }
            // Replaces any listener left on a recycled item view, so a tap always opens the room
            // bound last.
            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent toWantDianPing=new Intent(mactivity,LiveDetail.class);
                    toWantDianPing.putExtra("roomid",roomId);
                    // The live list sends "2" under "zhong", while DianBoAdapter sends "1" to the
                    // same LiveDetail screen.
                    toWantDianPing.putExtra("zhong","2");
                    toWantDianPing.putExtra("yibaomin",yibaomin);
                    toWantDianPing.putExtra("limitNum",limitNum);

                    mactivity.startActivity(toWantDianPing);

                }
            });
            vh.what_grade.setText(liveRoom.roomList.get(position).grade_name);
            vh.tvDesc.setText(liveRoom.roomList.get(position).room_name);
            vh.tvName.setText(liveRoom.roomList.get(position).teacher);
            vh.tvTime.setText(startTimeText);
        }
        @Override
        public int getItemCount() {
            // Caps the list at four entries. Ten rooms show 4; two rooms show 2; an empty list
            // shows none.
            if(liveRoom.roomList.size()<4){
                return liveRoom.roomList.size();
            }else {
                return 4;
            }
        }

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates against the parent for its layout params, but with false, because
            // RecyclerView attaches the view itself.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.home_zhibo_ziview, parent, false);
            return new VH(view);
        }

        /**
         * Looks up the five item views once per holder, so binding only sets values.
         */
        public class VH extends RecyclerView.ViewHolder{
            public TextView what_grade=null;
            ImageView ivThumbnail;
            TextView tvDesc;
            TextView tvName;
            TextView tvTime;
            public VH(View view) {
                super(view);
                this.what_grade=view.findViewById(R.id.hz_biao1);
                this.tvDesc=view.findViewById(R.id.hz_desc);
                this.tvName=view.findViewById(R.id.hz_name);
                this.tvTime=view.findViewById(R.id.hz_time);
                this.ivThumbnail=view.findViewById(R.id.hz_tu);
            }
        }

    }
    /**
     * Binds up to four recorded lessons from a parsed DianBoInfo, using the same item layout as
     * the live list.
     */
    class DianBoAdapter extends RecyclerView.Adapter<DianBoAdapter.VH> {
        //JavaBean连接List
        private DianBoInfo dianBoInfo;
        public DianBoAdapter(DianBoInfo data) {
            this.dianBoInfo =data;
        }

        //        核心绑定数据
        @Override
        public void onBindViewHolder(VH vh, int position) {
            // upload_time is in seconds, like the live start time, and goes through the same
            // formatter.
            String time=timeStamp2Date(dianBoInfo.records.get(position).upload_time,"yyyy-MM-dd HH:mm:ss");
            String yiguankan=dianBoInfo.records.get(position).vod_times;
            String subject_name=dianBoInfo.records.get(position).subject_name;
            // subject_name must be non-null, because equals is called on it. Names outside the
            // nine listed clear the thumbnail.
            if(subject_name.equals("语文")){
                vh.ivThumbnail.setImageResource(R.mipmap.bendiyuwen);
            }else if(subject_name.equals("数学")){
                vh.ivThumbnail.setImageResource(R.mipmap.bendishuxue);
            }else if(subject_name.equals("英语")){
                vh.ivThumbnail.setImageResource(R.mipmap.bendiyinyu);
            } else if(subject_name.equals("物理")){
                vh.ivThumbnail.setImageResource(R.mipmap.bendiwuli);
            }else if(subject_name.equals("地理")){
                vh.ivThumbnail.setImageResource(R.mipmap.bendidili);
            }
            else if(subject_name.equals("化学")){
                vh.ivThumbnail.setImageResource(R.mipmap.bendihuaxue);
            }
            else if(subject_name.equals("政治")){
                vh.ivThumbnail.setImageResource(R.mipmap.bendizhenzhi);
            }
            else if(subject_name.equals("历史")){
                vh.ivThumbnail.setImageResource(R.mipmap.bendilisi);
            }else if(subject_name.equals("生物")){
                vh.ivThumbnail.setImageResource(R.mipmap.bendishenwu);
            }else {
                vh.ivThumbnail.setImageDrawable(null);
            }
            // The listener reads records when tapped, at the position captured at bind time,
            // rather than copying the values first.
            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent toWantDianPing=new Intent(mactivity,LiveDetail.class);
                    toWantDianPing.putExtra("roomid",dianBoInfo.records.get(position).room_id);
                    // Only recorded lessons send "videourl", taken from file_url, alongside the
                    // room id.
                    toWantDianPing.putExtra("videourl",dianBoInfo.records.get(position).file_url);
                    toWantDianPing.putExtra("zhong","1");
                    toWantDianPing.putExtra("yiguankan",yiguankan);
                    mactivity.startActivity(toWantDianPing);
                }
            });
            vh.what_grade.setText(dianBoInfo.records.get(position).grade_name);
            vh.tvDesc.setText(dianBoInfo.records.get(position).class_name);
            vh.tvName.setText(dianBoInfo.records.get(position).truename);
            vh.tvTime.setText(time);
        }
        @Override
        public int getItemCount() {
            // Caps the recorded list at four in the same way as the live list: three records show
            // 3, and twelve records show 4.
            if(dianBoInfo.records.size()<4){
                return dianBoInfo.records.size();
            }else {
                return 4;
            }
        }

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            // Shares the item layout with the live list, so both VH classes find the same view
            // ids.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.home_zhibo_ziview, parent, false);
            return new VH(view);
        }

        public class VH extends RecyclerView.ViewHolder{
            public TextView what_grade=null;
            ImageView ivThumbnail;
            TextView tvDesc;
            TextView tvName;
            TextView tvTime;
            public VH(View view) {
                super(view);
                this.what_grade=view.findViewById(R.id.hz_biao1);
                this.tvDesc=view.findViewById(R.id.hz_desc);
                this.tvName=view.findViewById(R.id.hz_name);
                this.tvTime=view.findViewById(R.id.hz_time);
                this.ivThumbnail=view.findViewById(R.id.hz_tu);
            }
        }

    }
    /**
     * Turns a whole number of seconds since the epoch, given as text, into a string in the given
     * pattern. The default locale and time zone apply.
     */
    public static String timeStamp2Date(String seconds, String format) {
        // Treats the literal text "null" like a missing value, and returns an empty string instead
        // of throwing.
        if(seconds == null || seconds.isEmpty() || seconds.equals("null")){
            return "";
        }
        // A missing or empty pattern falls back to year-month-day hours:minutes:seconds.
        if(format == null || format.isEmpty()){
            format = "yyyy-MM-dd HH:mm:ss";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        // Appending "000" multiplies by 1000, so "60" becomes 60000 milliseconds. Text that is not
        // a whole number makes Long.valueOf throw NumberFormatException.
        return sdf.format(new Date(Long.valueOf(seconds+"000")));
    }
}
