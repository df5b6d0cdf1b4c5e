/*
 * Feeds a RecyclerView from one shared DianBoInfo: getDianBoAdapter stores the data and the
 * Activity in static fields and returns a single adapter instance. onCreateViewHolder inflates
 * home_list_ziview into a VH, onBindViewHolder fills it from the record at that position and picks
 * a thumbnail by subject, and a tap opens LiveDetail.
 */
package com.example.hyairclass.homebao;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.hyairclass.R;
import com.example.hyairclass.mainfragment.SaveData;

public class DianBoAdapter extends RecyclerView.Adapter<DianBoAdapter.VH> {

    /**
     * Static, so it holds the Activity from the latest getDianBoAdapter call; a tap uses it to
     * start LiveDetail.
     */
    static Activity mActivity;
    private static DianBoInfo dianBoInfo;
    /**
     * Created when the class loads; the private constructor keeps it the only instance.
     */
    private static DianBoAdapter dianBoAdapter = new DianBoAdapter();
    private DianBoAdapter() {
    }
    /**
     * Each call overwrites the shared data and Activity and returns the same object, so earlier
     * callers see the new records too; nothing here notifies the RecyclerView of the change.
     */
    public static DianBoAdapter getDianBoAdapter(DianBoInfo data, Activity activity) {
        dianBoInfo = data;
        mActivity = activity;
        return dianBoAdapter;
    }

    /**
     * Looks up the five row views once by id so later binds reuse them.
     */
    public class VH extends RecyclerView.ViewHolder{
        public TextView what_grade = null;
        ImageView ivThumbnail;
        TextView tvName;
        TextView tvDesc;
        TextView tvTime;
        public VH(View itemView) {
            super(itemView);
            what_grade= itemView.findViewById(R.id.hlz_biao1);
            tvDesc= itemView.findViewById(R.id.hlz_desc);
            tvName= itemView.findViewById(R.id.hlz_name);
            tvTime= itemView.findViewById(R.id.hlz_time);
            ivThumbnail= itemView.findViewById(R.id.hlz_tu);
        }
    }


    @Override
    public void onBindViewHolder(@NonNull VH holder, final int position) {
        // timeStamp2Date turns upload_time into year-month-day hour:minute:second text.
        String time = SaveData.timeStamp2Date(dianBoInfo.records.get(position).upload_time, "yyyy-MM-dd HH:mm:ss");
        // Read at bind time and captured by the listener, unlike room_id and file_url, which are
        // read at tap time.
        final String yiguankan=dianBoInfo.records.get(position).vod_times;
        // equals is called on this value, so subject_name must be non-null.
        String subjectName =dianBoInfo.records.get(position).subject_name;
        //设置图片
        if(subjectName.equals("语文")){
            holder.ivThumbnail.setBackgroundResource(R.mipmap.bendiyuwen);
        }else if(subjectName.equals("数学")){
            holder.ivThumbnail.setBackgroundResource(R.mipmap.bendishuxue);
        }else if(subjectName.equals("英语")){
            holder.ivThumbnail.setBackgroundResource(R.mipmap.bendiyinyu);
        }else if(subjectName.equals("物理")){
            holder.ivThumbnail.setBackgroundResource(R.mipmap.bendiwuli);
        }else if(subjectName.equals("地理")){
            holder.ivThumbnail.setBackgroundResource(R.mipmap.bendidili);
        }else if(subjectName.equals("化学")){
            holder.ivThumbnail.setBackgroundResource(R.mipmap.bendihuaxue);
        }else if(subjectName.equals("政治")){
            holder.ivThumbnail.setBackgroundResource(R.mipmap.bendizhenzhi);
        }else if(subjectName.equals("历史")){
            holder.ivThumbnail.setBackgroundResource(R.mipmap.bendilisi);
        }else if(subjectName.equals("生物")){
            holder.ivThumbnail.setBackgroundResource(R.mipmap.bendishenwu);
        }else {
            // A subject outside the nine matched names clears the background with resource 0, so a
            // recycled row does not keep the previous picture.
            holder.ivThumbnail.setBackgroundResource(0);
        }

        holder.what_grade.setText(dianBoInfo.records.get(position).grade_name);
        holder.tvDesc.setText(dianBoInfo.records.get(position).class_name);
        holder.tvName.setText(dianBoInfo.records.get(position).truename);
        holder.tvTime.setText(time);
        // Each bind replaces the row's listener, which captures this bound position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mActivity, LiveDetail.class);
                intent.putExtra("roomid", dianBoInfo.records.get(position).room_id);
                intent.putExtra("videourl",dianBoInfo.records.get(position).file_url);
                intent.putExtra("zhong", "1");
                intent.putExtra("yiguankan", yiguankan);
                mActivity.startActivity(intent);
            }
        });
    }

    //告诉当前数据集中有多少数据
    @Override
    public int getItemCount() {
        // records must be non-null before the RecyclerView lays out.
        return dianBoInfo.records.size();
    }

    //将布局映射出来并给VH（缓存view）
    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent still
        // supplies layout params.
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.home_list_ziview, viewGroup, false);

        return new VH(view);
    }
}
