/*
 * Shows a list of live rooms in a RecyclerView, one row per entry of the shared LiveRoom's
 * roomList. getYu stores the LiveRoom and Activity in static fields and hands out the single
 * adapter instance, so it must run before the adapter is attached. Each bind fills a row with
 * grade, room name, teacher, formatted start time and a subject icon. Tapping a row opens
 * LiveDetail with that room's id, signup count and member limit.
 */
package com.example.hyairclass.homebao;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.hyairclass.R;
import com.example.hyairclass.mainfragment.SaveData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NormalAdapter extends RecyclerView.Adapter<NormalAdapter.VH> {
    /**
     * Set by getYu; the row click listener uses it both as the Intent context and to start
     * LiveDetail.
     */
    static Activity mactivity;

    /**
     * The only instance; the constructor is private, so every caller of getYu shares this adapter
     * and its static state.
     */
    static private NormalAdapter normalAdapter = new NormalAdapter();
    private NormalAdapter() {
    }
    private static LiveRoom lvr;
    /**
     * Replaces lvr and mactivity on each call and returns the same instance, so the last caller's
     * LiveRoom is what every list using the adapter shows.
     */
    public static NormalAdapter getYu(LiveRoom liveRoom,Activity activity) {
        lvr=liveRoom;
        mactivity =activity;
        return normalAdapter;
    }
    @Override
    public void onBindViewHolder(final VH holder, final int position) {
        // room_intro is parsed as a JSON array of objects, each holding a "title" string and a
        // "desc" string array. If the text is malformed, the exception is printed and the text
        // built so far is kept.
        String miaoshu = lvr.roomList.get(position).room_intro;
        String miaoshushuju ="" ;
        try {
            JSONArray jsonArray = new JSONArray(miaoshu);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject o = (JSONObject) jsonArray.get(i);
                String title = o.getString("title");
                JSONArray desc = o.getJSONArray("desc");
                String str = "";
                for (int j = 0; j < desc.length(); j++) {
                    // Prepending reverses the desc order: for {"title":"A","desc":["x","y"]}, str
                    // becomes "x" and then "yx", giving "Ayx".
                    str = desc.getString(j) + str;
                }
                miaoshushuju= miaoshushuju+title+str;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // These values are final because the click listener below captures them for this row.
        final String   yibaomin = lvr.roomList.get(position).signup_nums;
        final String   limitNum = lvr.roomList.get(position).room_mem_limit;
        String startTime = lvr.roomList.get(position).class_start_time;
        final String   roomId = lvr.roomList.get(position).room_id;
        // The stored start time is rendered with the pattern yyyy-MM-dd HH:mm:ss.
        String startTimeText = SaveData.timeStamp2Date(startTime, "yyyy-MM-dd HH:mm:ss");
        String subjectName = lvr.roomList.get(position).subject_name;
        // subject_name must be non-null. A name matching none of the branches clears ivtu, which
        // a recycled holder may still show.
        if (subjectName.equals("语文")){
            holder.ivtu.setImageResource(R.mipmap.bendiyuwen);
        }else if (subjectName.equals("数学")){
            holder.ivtu.setImageResource(R.mipmap.bendishuxue);
        }else if (subjectName.equals("英语")) {
            holder.ivtu.setImageResource(R.mipmap.bendiyinyu);
        }else if (subjectName.equals("物理") ) {
            holder.ivtu.setImageResource(R.mipmap.bendiwuli);
        }else if (subjectName.equals("地理")) {
            holder.ivtu.setImageResource(R.mipmap.bendidili);
        }else if (subjectName.equals("化学")) {
            holder.ivtu.setImageResource(R.mipmap.bendihuaxue);
        }else if (subjectName.equals("政治")) {
            holder.ivtu.setImageResource(R.mipmap.bendizhenzhi);
        }else if (subjectName.equals("历史")) {
            holder.ivtu.setImageResource(R.mipmap.bendilisi);
        }else if (subjectName.equals("生物")) {
            holder.ivtu.setImageResource(R.mipmap.bendishenwu);
        }else {
            holder.ivtu.setImageDrawable(null);
        }
        // The listener is replaced on every bind, so a recycled holder opens the room it currently
        // shows. "zhong" is always sent as "2".
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mactivity, LiveDetail.class);
                intent.putExtra("roomid", roomId);
                intent.putExtra("zhong", "2");
                intent.putExtra("yibaomin", yibaomin);
                intent.putExtra("limitNum", limitNum);
                mactivity.startActivity(intent);
            }
        });
        holder.what_grade.setText(lvr.roomList.get(position).grade_name);
        holder.tvDesc.setText(lvr.roomList.get(position).room_name);
        holder.tvName.setText(lvr.roomList.get(position).teacher);
        holder.tvTime.setText(startTimeText);
    }
    @Override
    public int getItemCount() {
        Log.i("lvr.roomList.size()是多少？",lvr.roomList.size()+"");
        // Both getItemCount and onBindViewHolder read lvr, so getYu must have run first.
        return lvr.roomList.size();
    }
    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view itself.
        View root = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.home_list_ziview, parent, false);
        return new VH(root);
    }
    /**
     * Holds the row's views, looked up once per inflated layout and reused on every bind.
     */
    public class VH extends RecyclerView.ViewHolder {
        public TextView what_grade =null;
        TextView tvDesc;
        TextView tvName;
        TextView tvTime;
        ImageView ivtu;
        public VH(View itemview) {
            super(itemview);
            what_grade = itemview.findViewById(R.id.hlz_biao1);
            tvDesc = itemview.findViewById(R.id.hlz_desc);
            tvName = itemview.findViewById(R.id.hlz_name);
            tvTime = itemview.findViewById(R.id.hlz_time);
            ivtu=itemview.findViewById(R.id.hlz_tu);
        }
    }
}
