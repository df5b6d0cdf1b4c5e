/*
 * Lists live rooms for the one subject whose id and name arrive in the launching Intent. onCreate
 * binds the views, then starts a background thread that asks the room-list endpoint for that
 * subject and maps the JSON into a LiveRoom with Gson. Back on the UI thread, a "200" code shows
 * the list through NormalAdapter, and any other code shows the empty-state image and text. The
 * adapter shows at most four rooms, sets an icon for each room's subject and opens LiveDetail when
 * a row is tapped.
 */
package com.example.hyairclass.homebao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubList extends Activity {
    ImageView ivno;
    TextView tvno;
    /**
     * Written by the worker thread and read only inside the runOnUiThread task it posts, so the
     * adapter gets the LiveRoom just parsed.
     */
    private LiveRoom zhibojian;
    private RecyclerView recyclerView;
    TextView tv;
    RelativeLayout reBack;

    /**
     * Reads LiveRoom.roomList directly on every call, so the list must be filled before this
     * adapter is attached.
     */
    class NormalAdapter extends RecyclerView.Adapter<NormalAdapter.VH> {
        private LiveRoom lvr;

        public NormalAdapter(LiveRoom lvr) {
            this.lvr = lvr;
        }

        @Override
        public void onBindViewHolder(VH vh, final int position) {
            //拼接课程介绍
            String intro = "";
            try {
                JSONArray ja = new JSONArray(lvr.roomList.get(position).room_intro);
                JSONObject sonjo;
                for (int i = 0; i < ja.length(); i++) {
                    sonjo = (JSONObject) ja.get(i);/*迭代取值*/
                    String title = sonjo.getString("title");
                    JSONArray descarr = sonjo.getJSONArray("desc");
                    String descText = "";
                    for (int j = 0; j < descarr.length(); j++) {
                        String desv = descarr.getString(j);
                        descText = desv + descText;
                    }
                    String entry = title + descText;
                    intro = intro + entry;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // These values are copied into finals so the click listener below can use the values
            // of the room bound at this position.
            final String yibaomin = lvr.roomList.get(position).signup_nums;
            final String limitNum = lvr.roomList.get(position).room_mem_limit;
            final String time = lvr.roomList.get(position).class_start_time;
            final String roomId = lvr.roomList.get(position).room_id;
            // The start time is passed to SaveData.timeStamp2Date with a full date-and-time
            // pattern, and the text it returns is shown in tvTime.
            String riqi = SaveData.timeStamp2Date(time, "yyyy-MM-dd HH:mm:ss");

            String subName = lvr.roomList.get(position).subject_name;
            // A subject outside these nine clears ivtu, so a recycled holder keeps no image of
            // another room.
            if (subName.equals("语文")) {
                vh.ivtu.setImageResource(R.mipmap.bendiyuwen);
            } else if (subName.equals("数学")) {
                vh.ivtu.setImageResource(R.mipmap.bendishuxue);
            } else if (subName.equals("英语")) {
                vh.ivtu.setImageResource(R.mipmap.bendiyinyu);
            } else if (subName.equals("物理")) {
                vh.ivtu.setImageResource(R.mipmap.bendiwuli);
            } else if (subName.equals("地理")) {
                vh.ivtu.setImageResource(R.mipmap.bendidili);
            } else if (subName.equals("化学")) {
                vh.ivtu.setImageResource(R.mipmap.bendihuaxue);
            } else if (subName.equals("政治")) {
                vh.ivtu.setImageResource(R.mipmap.bendizhenzhi);
            } else if (subName.equals("历史")) {
                vh.ivtu.setImageResource(R.mipmap.bendilisi);
            } else if (subName.equals("生物")) {
                vh.ivtu.setImageResource(R.mipmap.bendishenwu);
            } else {
                vh.ivtu.setImageDrawable(null);
            }
            // A new listener is set on every bind, which replaces the one from the room this
            // recycled row showed before.
            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // LiveDetail gets the room id, a constant "zhong" value and the sign-up count
                    // and member limit, all as strings.
                    Intent it = new Intent(SubList.this, LiveDetail.class);
                    it.putExtra("roomid", roomId);
                    it.putExtra("zhong", "2");
                    it.putExtra("yibaomin", yibaomin);
                    it.putExtra("limitNum", limitNum);
                    SubList.this.startActivity(it);
                }
            });
            vh.what_grade.setText(lvr.roomList.get(position).grade_name);
            vh.tvDesc.setText(lvr.roomList.get(position).room_name);
            vh.tvName.setText(lvr.roomList.get(position).teacher);
            vh.tvTime.setText(riqi);
        }

        @Override
        public int getItemCount() {
            // Caps the rows at four. For example, seven rooms give 4 rows and two rooms give 2
            // rows. An empty list gives 0 rows.
            if (lvr.roomList.size() < 4) {
                return lvr.roomList.size();
            } else {
                return 4;
            }
        }

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate
                    (R.layout.home_list_ziview, parent, false);
            return new VH(view);
        }

        public class VH extends RecyclerView.ViewHolder {
            public TextView what_grade = null;
            TextView tvDesc;
            TextView tvName;
            TextView tvTime;
            ImageView ivtu;

            /**
             * Looks up the row's child views once, so binding does not search the layout again.
             */
            public VH(View itemView) {
                super(itemView);
                what_grade = itemView.findViewById(R.id.hlz_biao1);
                tvDesc = itemView.findViewById(R.id.hlz_desc);
                tvName = itemView.findViewById(R.id.hlz_name);
                tvTime = itemView.findViewById(R.id.hlz_time);
                ivtu = itemView.findViewById(R.id.hlz_tu);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sub_list);
        // Must run before tv.setText, because initData is what assigns tv, and the views it binds
        // are used by the fetch's UI tasks.
        initData();
        Intent it = getIntent();
        // The subject id comes from the "what" extra and the display name from the "it" extra.
        String subjectId = it.getStringExtra("what");
        String subjectName = it.getStringExtra("it");
        tv.setText(subjectName);
        getZhiBoListBysub(subjectId);
    }

    private void initData() {
        ivno = findViewById(R.id.sb_iv_no);
        tvno = findViewById(R.id.sb_tv_no);
        reBack = findViewById(R.id.subl_back);
        reBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SubList.this.finish();
            }
        });
        tv = findViewById(R.id.sub_top);
        recyclerView = findViewById(R.id.sublist_recyclerview);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        // Setting the orientation after the manager is attached is fine, since the manager reads
        // it when it lays out.
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    private void getZhiBoListBysub(final String subjectId) {
        // Runs the request off the main thread, because Android does not allow network calls
        // there. Only the view updates are posted back.
        new Thread(new Runnable() {
            public void run() {
                HttpURLConnection conn = null;
                try {
                    URL url = new URL("https://api.classroom-service.example/room/roomList?filter_bySubject="
                            + URLEncoder.encode(String.valueOf(subjectId), "UTF-8"));
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");
                    // Only the connect phase is limited to 3000 ms. Reading uses
                    // HttpURLConnection's default timeout.
                    conn.setConnectTimeout(3000);
                    InputStream input = conn.getInputStream();
                    BufferedReader br = new BufferedReader(new InputStreamReader(input));
                    StringBuilder response = new StringBuilder();
                    String line;
                    while ((line = br.readLine()) != null) {
                        // readLine drops line breaks, which does not change the meaning of the
                        // JSON text.
                        response.append(line);
                    }
                    Log.i("返回的数据a", response.toString());

                    String jsonStr = response.toString();
                    // The body is parsed twice: org.json reads the code field, and Gson maps the
                    // whole body into LiveRoom.
                    JSONObject js = new JSONObject(jsonStr);

                    // If the body has no "code" field, getString throws a JSONException, and the
                    // catch below skips both UI branches.
                    String code = js.getString("code");
                    Gson gson = new Gson();
                    zhibojian = gson.fromJson(jsonStr, LiveRoom.class);
                    if (code.equals("200")) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                recyclerView.setVisibility(View.VISIBLE);
                                tvno.setVisibility(View.INVISIBLE);
                                ivno.setVisibility(View.INVISIBLE);
                                // A new adapter is created for each successful response rather
                                // than updating an old one.
                                recyclerView.setAdapter(new NormalAdapter(zhibojian));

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
                    e.printStackTrace();
                } finally {
                    // conn is still null if the URL or connection could not be created, so
                    // disconnect runs only for an opened connection.
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();

    }
}
