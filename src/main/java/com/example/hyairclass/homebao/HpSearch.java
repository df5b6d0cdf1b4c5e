/*
 * Runs a lesson search screen where the user types a keyword and picks live or recorded lessons, a
 * search condition (teacher, room name or date), and a grade and subject from two horizontal
 * lists. Each tap only stores its choice in the shared filter fields fkey, fwhat, ftype, fgradeid
 * and fSbid. Pressing the filter button reads those fields and passes them to getSearch, which
 * sends a GET request on a worker thread. On the UI thread, the JSON reply is parsed with Gson
 * into lsi or dianBoSearchInfo, and the matching adapter is then set on the ListView, whose rows
 * read that field.
 */
package com.example.hyairclass.homebao;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.hyairclass.R;
import com.example.hyairclass.mainfragment.SaveData;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class HpSearch extends Activity implements View.OnClickListener{

    RelativeLayout reBack,reFilter;
    ListView lv;
    EditText et;
    RecyclerView reHpGrade,reHpSub;
    TextView tvLive,tvDian,tvTeacher,tvkechemmin,tvDate;
    LiveSearchInfo lsi;
    DianBoSearchInfo dianBoSearchInfo;
    /**
     * The index doubles as the grade id that is sent: index 0 (全部) sends an empty grade_id, and
     * any other index is sent as its own number, so 高一 at index 10 sends "10".
     */
    String[] nian = new String[]{"全部","一年级","二年级","三年级","四年级","五年级","六年级","七年级","八年级","九年级","高一","高二","高三"};
    /**
     * These are display labels only. The subject id that is sent matches the index only for
     * positions 0 to 3, as the mapping in SubSearAdapter shows.
     */
    String[] Sub = new String[]{"全部","语文","数学","英语","物理","化学","生物","政治","历史","地理"};
    LinearLayoutManager gradeLayoutManager,subLayoutManager;


    /**
     * Filter state is written by the click handlers and by the adapters' item listeners, and it is
     * read only when the filter button is pressed. By default a search asks for live lessons by
     * teacher name with no grade or subject restriction.
     */
    String fkey = "";
    String fwhat = "teacherName";
    String ftype = "live";
    String fgradeid = "";
    String fSbid = "";


    int biao = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hp_search);
        initData();
    }

    /**
     * Looks up every view, registers this activity as the click listener for back, filter and the
     * five tabs, and gives each RecyclerView its own horizontal LinearLayoutManager, because one
     * manager cannot be shared by two RecyclerViews.
     */
    private void initData() {
        reBack=findViewById(R.id.hp_back);
        reBack.setOnClickListener(this);
        lv=findViewById(R.id.hp_lv);
        et=findViewById(R.id.hp_s_input);
        reFilter=findViewById(R.id.hp_filter);
        reFilter.setOnClickListener(this);
        tvLive=findViewById(R.id.hp_s_live);
        tvDian=findViewById(R.id.hp_s_dian);
        tvTeacher=findViewById(R.id.hp_s_tea);
        tvkechemmin=findViewById(R.id.hp_s_kemin);
        tvDate=findViewById(R.id.hp_s_date);
        tvLive.setOnClickListener(this);
        tvDian.setOnClickListener(this);
        tvTeacher.setOnClickListener(this);
        tvkechemmin.setOnClickListener(this);
        tvDate.setOnClickListener(this);
        reHpGrade=findViewById(R.id.hp_searchbygrade);
        reHpSub=findViewById(R.id.hp_searchbysub);
        subLayoutManager=new LinearLayoutManager(this);
        reHpSub.setLayoutManager(subLayoutManager);
        subLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        reHpSub.setItemAnimator(new DefaultItemAnimator());
        SubSearAdapter ssa = new SubSearAdapter();
        reHpSub.setAdapter(ssa);
        gradeLayoutManager = new LinearLayoutManager(this);
        reHpGrade.setLayoutManager(gradeLayoutManager);
        gradeLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        reHpGrade.setItemAnimator(new DefaultItemAnimator());
        GradeSearAdapter gsa = new GradeSearAdapter();
        reHpGrade.setAdapter(gsa);
    }


    /**
     * Shows one item per Sub label. A tap only records the subject id for the next search: it does
     * not start a search and does not change how the item looks.
     */
    class SubSearAdapter extends RecyclerView.Adapter<SubSearAdapter.VH>{


        @Override
        public void onBindViewHolder( VH holder,int position) {
            // maps the list position to the server's subject id
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // For example, tapping 物理 at position 4 stores "8", while 全部 at position 0
                    // stores an empty id so that no subject is filtered. Each tap overwrites the
                    // previous choice, so the last tap wins.
                    if(position==0){
                        fSbid="";
                    }
                    if(position==1){
                        fSbid="1";
                    }
                    if(position==2){
                        fSbid="2";
                    }
                    if(position==3){
                        fSbid="3";
                    }
                    if(position==4){
                        fSbid="8";
                    }
                    if(position==5){
                        fSbid="7";
                    }
                    if(position==6){
                        fSbid="6";
                    }
                    if(position==7){
                        fSbid="9";
                    }
                    if(position==8){
                        fSbid="4";
                    }
                    if(position==9){
                        fSbid="5";
                    }
                }
            });
            holder.what_sub.setText(Sub[position]);
        }

        @Override
        public int getItemCount() {
            return Sub.length;
        }

        @Override
        public SubSearAdapter.VH onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(HpSearch.this,R.layout.hpsear_subson,null);
            VH vh = new VH(view);
            return vh;
        }
        public class VH extends RecyclerView.ViewHolder{
            public TextView what_sub = null;

            public VH(View itemView) {
                super(itemView);
                what_sub = itemView.findViewById(R.id.sub_nima);

            }
        }
    }

    /**
     * Grade list built the same way as the subject list. It has one item per nian entry and writes
     * only fgradeid.
     */
    class GradeSearAdapter extends RecyclerView.Adapter<GradeSearAdapter.VHa>{


        @Override
        public void onBindViewHolder(VHa holder, int position) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Position 0 clears the grade, and any other position is stored as its decimal
                    // string, so position 7 (七年级) stores "7".
                    if(position==0){
                        fgradeid="";
                    }else{
                        fgradeid=""+position;
                    }
                }
            });
            holder.what_grade.setText(nian[position]);
        }

        @Override
        public int getItemCount() {
            return nian.length;
        }

        @Override
        public VHa onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(HpSearch.this,R.layout.hpsear_gradeson,null);
            VHa v = new VHa(view);
            return v;
        }

        public class VHa extends RecyclerView.ViewHolder{
            public TextView what_grade = null;

            public VHa(View itemView) {
                super(itemView);
                what_grade = itemView.findViewById(R.id.grade_nima);

            }
        }
    }





    /**
     * Dispatches on the view id. Back ends the activity, filter runs the search, and the remaining
     * five cases switch the live/record type or the condition tab.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.hp_back:
                finish();
                break;
            case R.id.hp_filter:
                // The keyword is read from the input box only at this point. If it is empty, a
                // toast asks for search conditions and no request is made.
                fkey=et.getText().toString();
                if(fkey.equals("")||fkey==null){
                    Toast.makeText(this,"请输入查询条件",Toast.LENGTH_LONG).show();
                }else {
                    getSearch(fkey,fwhat,ftype,fgradeid,fSbid);
                }
                break;
            // Live and record are mutually exclusive. Each branch highlights its own tab and
            // resets the other, and ftype is the type the next search asks for and parses.
            case R.id.hp_s_live:
                ftype="live";
                tvLive.setBackgroundResource(R.drawable.circle6bgred);
                tvLive.setTextColor(Color.parseColor("#ffffff"));
                tvDian.setBackgroundColor(Color.parseColor("#ffffff"));
                tvDian.setTextColor(Color.parseColor("#1a1a1a"));
                break;
            case R.id.hp_s_dian:
                ftype = "record";
                tvLive.setBackgroundColor(Color.parseColor("#ffffff"));
                tvLive.setTextColor(Color.parseColor("#1a1a1a"));
                tvDian.setBackgroundResource(R.drawable.circle6bgred);
                tvDian.setTextColor(Color.parseColor("#ffffff"));
                break;
            // The three condition tabs exclude one another. Each branch highlights its own tab,
            // resets the other two to white with dark text, and sets fwhat, which is sent as the
            // condition parameter.
            case R.id.hp_s_tea:
                fwhat = "teacherName";
                tvkechemmin.setBackgroundColor(Color.parseColor("#ffffff"));
                tvkechemmin.setTextColor(Color.parseColor("#1a1a1a"));
                tvTeacher.setBackgroundResource(R.drawable.circle6bgred);
                tvTeacher.setTextColor(Color.parseColor("#ffffff"));
                tvDate.setBackgroundColor(Color.parseColor("#ffffff"));
                tvDate.setTextColor(Color.parseColor("#1a1a1a"));
                break;
            case R.id.hp_s_kemin:
                fwhat = "roomName";
                tvTeacher.setBackgroundColor(Color.parseColor("#ffffff"));
                tvTeacher.setTextColor(Color.parseColor("#1a1a1a"));
                tvkechemmin.setBackgroundResource(R.drawable.circle6bgred);
                tvkechemmin.setTextColor(Color.parseColor("#ffffff"));
                tvDate.setBackgroundColor(Color.parseColor("#ffffff"));
                tvDate.setTextColor(Color.parseColor("#1a1a1a"));
                break;
            case R.id.hp_s_date:
                fwhat = "date";
                tvTeacher.setBackgroundColor(Color.parseColor("#ffffff"));
                tvTeacher.setTextColor(Color.parseColor("#1a1a1a"));
                tvDate.setBackgroundResource(R.drawable.circle6bgred);
                tvDate.setTextColor(Color.parseColor("#ffffff"));
                tvkechemmin.setBackgroundColor(Color.parseColor("#ffffff"));
                tvkechemmin.setTextColor(Color.parseColor("#1a1a1a"));
                break;
        }
    }

    /**
     * The arguments are final copies of the filter fields, so taps made while a request is in
     * flight do not change it. The work runs on a new thread because Android forbids network
     * access on the main thread.
     */
    public void getSearch(final String key, final String what,final String type,final String gradeid,final String subjectid){
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection=null;
                try {
                    // Only the keyword is URL-encoded. The condition, type, grade and subject
                    // values are appended as they are, and with the defaults they are plain ASCII
                    // words or digits.
                    URL url = new URL("https://api.sample-school.example/search?keyword=" +
                            "" + URLEncoder.encode(key, "UTF-8") + "&condition=" + what + "&type=" + type + "&grade_id=" + gradeid + "&subject_id="+subjectid);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    // The 3000 ms limit applies to establishing the connection only.
                    connection.setConnectTimeout(3000);
                    // For HTTP error statuses this throws an IOException, which ends in the catch
                    // below, so nothing on screen changes.
                    InputStream in = connection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    StringBuilder response = new StringBuilder();
                    String line = "";
                    // readLine drops line breaks, so the body is joined into one line, which does
                    // not matter to the JSON parser.
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                    Log.i("返回的数据a", response.toString());
                    final String result = response.toString();
                    // If the body is not a JSON object, this throws JSONException, so the request
                    // fails before anything is shown.
                    JSONObject jsonObject = new JSONObject(result);
                    // fails the request when the response has no "code" field
                    jsonObject.getString("code");
                    final Gson gson = new Gson();
                    // The adapter swap has to happen on the UI thread. The parsed object is
                    // assigned before setAdapter because the new adapter reads that field in every
                    // getCount and getView call.
                    HpSearch.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // onClick only ever sets ftype to "live" or "record". Any other type
                            // would parse nothing and leave the list as it was.
                            if (type.equals("live")) {
                                Log.i("zhiboy有没有记录","进来了");
                                lsi = gson.fromJson(result, LiveSearchInfo.class);
                                lv.setAdapter(new MyKcLiveAdapter());
                            } else if(type.equals("record")) {
                                dianBoSearchInfo = gson.fromJson(result, DianBoSearchInfo.class);
                                lv.setAdapter(new MyKcDianBoAdapter());
                            }
                        }
                    });
                }catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The connection is null when the URL or openConnection failed. Otherwise it
                    // is disconnected on both the success and the failure path.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }


    /**
     * Lists recorded lessons from dianBoSearchInfo. It is set only after a successful record search.
     */
    class MyKcDianBoAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // A reply without a data list produces an empty list rather than an exception.
            if(dianBoSearchInfo.data!=null) {
                return dianBoSearchInfo.data.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int i) {
            // Rows are looked up by position in dianBoSearchInfo.data, so getItem and getItemId
            // are not used to identify them.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Each call inflates a new kechen_lv row. It fills in the subject, the class name, the
            // teacher prefixed with 名师, and upload_time formatted by SaveData.timeStamp2Date as
            // yyyy-MM-dd HH:mm:ss.
            View v = View.inflate(HpSearch.this,R.layout.kechen_lv,null);
            TextView kcSub = v.findViewById(R.id.kc_sub);
            TextView kcName = v.findViewById(R.id.kc_name);
            TextView kcTeacher = v.findViewById(R.id.kc_teacher);
            TextView kcTime = v.findViewById(R.id.kc_time);
            String time = SaveData.timeStamp2Date(dianBoSearchInfo.data.get(i).upload_time,"yyyy-MM-dd HH:mm:ss");
            kcSub.setText(dianBoSearchInfo.data.get(i).subject_name);
            kcName.setText(dianBoSearchInfo.data.get(i).class_name);
            kcTeacher.setText("名师： "+dianBoSearchInfo.data.get(i).truename);
            kcTime.setText(time);
            return v;
        }
    }

    /**
     * Lists live lessons from lsi, which is set only after a successful live search. The row
     * layout is the same as for recorded lessons, but the fields come from LiveSearchInfo.
     */
    class MyKcLiveAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // A null data list yields zero rows. The log line records the row count for each
            // layout pass.
            if(lsi.data!=null) {
                Log.i("ld.roomList.size(有没有记录","进来了"+lsi.data.size());
                return lsi.data.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Fills the shared kechen_lv row with room_name as the title and teacher as the
            // teacher name, and shows class_start_time in the same yyyy-MM-dd HH:mm:ss format.
            View v = View.inflate(HpSearch.this,R.layout.kechen_lv,null);
            TextView kcSub = v.findViewById(R.id.kc_sub);
            TextView kcName = v.findViewById(R.id.kc_name);
            TextView kcTeacher = v.findViewById(R.id.kc_teacher);
            TextView kcTime = v.findViewById(R.id.kc_time);
            String time = SaveData.timeStamp2Date(lsi.data.get(i).class_start_time,"yyyy-MM-dd HH:mm:ss");
            kcSub.setText(lsi.data.get(i).subject_name);
            kcName.setText(lsi.data.get(i).room_name);
            kcTeacher.setText("名师： "+lsi.data.get(i).teacher);
            kcTime.setText(time);
            return v;
        }
    }

}
