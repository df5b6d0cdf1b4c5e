/*
 * Collects a user's real name, gender, birthday, grade, region and school through bottom-sheet
 * dialogs, then posts them to a server as one JSON record. Each dialog writes its choice into
 * member fields and a TextView on the form, and the commit button sends whatever those fields hold
 * at that moment. On every onResume, getUserInfo loads the stored record on a background thread
 * and fills the same fields and views, so choices not yet sent can be replaced by server values.
 * The region dialog loads the area tree, and confirming a district fetches that district's schools
 * into schoolInfo, which the school dialog then lists. Network work runs on plain threads, and
 * view updates go back through runOnUiThread.
 */
package com.example.hyairclass.myselfpackage;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.hyairclass.R;
import com.example.hyairclass.mainfragment.SaveData;
import com.google.gson.Gson;
import com.zyyoona7.wheel.WheelView;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance handles clicks on the form rows and the commit button through onClick; the back row
 * has its own listener that finishes the activity without sending anything.
 */
public class ShiMinRenZheng extends Activity implements View.OnClickListener {
    RelativeLayout reBack;
    RelativeLayout reToGrade;   //回到所选年级
    RelativeLayout reToAddress; //回到所选地址
    RelativeLayout reToSchool;  //回到所选学校
    RelativeLayout reToBirthday;    //回到所填出生日期
    RelativeLayout reToRealName;    //回到所填真实姓名
    RelativeLayout reToChangeGender;    //回到更改性别
    TextView tvHuiBir;
    TextView tvhuiAddress;  //回显地址
    TextView tvhuigrade;    //回显年级
    TextView tvHuiGender;
    TextView tvHuiName;
    TextView tvCommit;  //提交
    TextView tvScName;  //回显学校
    ImageView ivname;   //标签对号
    /**
     * Filled only by getUserInfo from the server record and shown in the grade and school rows;
     * the grade and school dialogs do not change these two fields.
     */
    String gradeName;
    String schoolName;

    /**
     * Assigned anew by each showAddress call from the inflated dialog layout; the area loader and
     * the wheel listeners reach the wheels through these fields, so they always point at the most
     * recently opened dialog.
     */
    WheelView wheelViewprovince;    //省数据
    WheelView wheelViewCity;    //城市数据
    WheelView wheelViewQu;      //区县数据

    //时间选择器所需参数
    WheelView wvyear;
    WheelView wvmonth;
    WheelView wvday;
    /**
     * Value lists for the birthday wheels, filled once in initData; a wheel position is an index
     * into the matching list.
     */
    List<Integer> year = new ArrayList<>();
    List<Integer> month = new ArrayList<>();
    List<Integer> day = new ArrayList<>();

    //选择框中的数据
    InfoCity infoCity;
    /**
     * Names fed to the three region wheels; the province list is rebuilt by getAllArea, and the
     * city and district lists by the wheel listeners.
     */
    List<String> proName;
    List<String> cityName;
    List<String> quName;
    /**
     * Parallel to cityName: entry i is the city shown at position i on the city wheel, kept so
     * that its area_id can be looked up from a wheel position.
     */
    List<InfoCity.RealInfo.CityInfo> cityInfos;
    /**
     * Set by getSchool's background thread to the "school" array of the response and read by
     * showSchool and MyAdapter; it stays null until a request succeeds, and a failed request
     * leaves its last value in place.
     */
    JSONArray schoolInfo = null;
    //存储所填数据
    String realDate;    //年月日合
    /**
     * Birthday parts taken from the wheels; the scroll listeners set them, and the confirm handler
     * sets them again from the wheels.
     */
    int huiYear;
    int huiMonth;
    int huiDay;

    //地区
    String huiShen;
    /**
     * Names of the chosen province, city and district; huiAddress joins them with no separator for
     * display.
     */
    String huiShi;
    String huiQu;
    /**
     * Starts as an empty string, while huiGender, shijiancuo, graid and realschoolid start null;
     * commit sends all of them as they stand.
     */
    String huiName = "";
    String huiGender;
    String huiRiQi = "";
    String huiAddress = "";
    /**
     * School id from a school row click or from getUserInfo; sent as school_id.
     */
    String realschoolid;
    /**
     * Birthday in Unix seconds as text, sent as birthday; set by the birthday dialog or copied
     * from the server record.
     */
    String shijiancuo;
    String huiGrade;
    /**
     * Grade id, "1" to "12", set by the grade dialog or loaded from the server record and sent as
     * grade_id.
     */
    String graid;
    /**
     * Only sets up the views and the value lists; no data is fetched here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shimin_renzhen);
        initData();
    }

    /**
     * Binds the form rows to this activity's onClick and fills the birthday value lists; it runs
     * once per activity instance, so the lists are not filled twice.
     */
    private void initData() {
        ivname = findViewById(R.id.shimin_biao1);
        reBack = findViewById(R.id.smrz_back);


        reBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvScName = findViewById(R.id.sm_scname);

        tvCommit = findViewById(R.id.sm_commit);
        tvCommit.setOnClickListener(this);
        reToSchool =  findViewById(R.id.sm_school);
        reToSchool.setOnClickListener(this);
        //获取回显年级
        tvhuigrade =  findViewById(R.id.sm_hui_grade);

        //获取回显地址
        tvhuiAddress =  findViewById(R.id.sm_hui_address);

        //获取回显生日
        tvHuiBir = findViewById(R.id.bir_hui);

        //获取回显性别
        tvHuiGender = findViewById(R.id.sm_huigender);

        //点击进入到真实姓名
        tvHuiName = findViewById(R.id.hui_name);
        reToRealName = findViewById(R.id.sm_realname);
        reToRealName.setOnClickListener(this);

        //点击进入到年级信息
        reToGrade = findViewById(R.id.sm_grade);
        reToGrade.setOnClickListener(this);

        //点击进入生日日期
        reToBirthday = findViewById(R.id.sm_birthday);
        reToBirthday.setOnClickListener(this);

        //点击进入跟换性别
        reToChangeGender = findViewById(R.id.sm_upgender);
        reToChangeGender.setOnClickListener(this);
        //点击进入选择地址
        reToAddress = findViewById(R.id.shimin_toaddress);
        reToAddress.setOnClickListener(this);

        // Created once here and shared by every address dialog; the listeners clear them before
        // refilling.
        cityInfos = new ArrayList<>();

        proName = new ArrayList<>();
        cityName = new ArrayList<>();
        quName = new ArrayList<>();

        // Years 1940 to 2058 inclusive, 119 entries, so position 60 is 2000.
        for (int i = 1940;i<2059;i++){
            year.add(i);
        }
        // Months 1 to 12 and days 1 to 31; the day list does not change with the chosen month.
        for (int i = 1;i<13;i++){
            month.add(i);
        }
        for (int i = 1;i<32;i++){
            day.add(i);
        }
    }
    //地址选择器
    public void showAddress(){
        // Builds a new region dialog on each call; its wheels start empty and are filled only
        // after getAllArea's request returns.
        final Dialog dialog = new Dialog(this,R.style.BottomDialogTheme);
        View view = LayoutInflater.from(this).inflate(R.layout.show_address,null);

        wheelViewprovince =  view.findViewById(R.id.whellprovince);
        wheelViewCity = view.findViewById(R.id.whellcity);
        wheelViewQu = view.findViewById(R.id.whellqu);

        TextView queding = view.findViewById(R.id.address_certain);
        TextView cancle = view.findViewById(R.id.address_cancle);
        queding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (infoCity == null) { //地区还没加载好
                    return;
                }
                // The wheels hold Strings here because proName, cityName and quName are String
                // lists; picking the parts A, B and C shows "ABC".
                huiShen = (String)wheelViewprovince.getSelectedItemData();
                huiShi =  (String)wheelViewCity.getSelectedItemData();
                huiQu = (String)wheelViewQu.getSelectedItemData();
                huiAddress = huiShen+huiShi+huiQu;
                tvhuiAddress.setText(huiAddress);

                // Finds the district's id by matching its name across all towns; the first match
                // wins, and if none matches, townId stays empty and is still passed to getSchool.
                // For example, two towns sharing one name under different cities resolve to
                // whichever comes first in infoCity.data.town.
                String townId = "";
                for (int i = 0;i < infoCity.data.town.size();i++){
                    if (infoCity.data.town.get(i).area_name.equals(huiQu)){
                        townId = infoCity.data.town.get(i).area_id;
                        break;
                    }
                }
                dialog.dismiss();
                // The school list arrives later on a background thread, so tapping the school row
                // right after this may still see the previous schoolInfo.
                getSchool(townId);
            }
        });
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Rebuilds the city list for the chosen province and the district list for that province's
        // first city, then resets both lower wheels to position 0.
        wheelViewprovince.setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final WheelView wheel, Object data, final int position) {
                // Both lists are cleared together so that cityName and cityInfos stay the same
                // length.
                cityName.clear();
                cityInfos.clear();
                for (int i = 0;i < infoCity.data.city.size();i++){
                    // Keeps cities whose parent_id equals the selected province's area_id.
                    // cityName and cityInfos are filled in the same order, so a position on the city
                    // wheel indexes cityInfos directly.
                    if (infoCity.data.city.get(i).parent_id.equals(infoCity.data.province.get(position).area_id)){
                        cityName.add(infoCity.data.city.get(i).area_name);
                        cityInfos.add(infoCity.data.city.get(i));
                    }
                }
                // The district list is computed from the first city because the city wheel is
                // reset to position 0 below.
                quName.clear();
                if (cityInfos.size()>0){
                    wheelViewCity.setVisibility(View.VISIBLE);
                    //按第一个城市的id取出它的区县
                    for (int j = 0;j < infoCity.data.town.size();j++){
                        if (infoCity.data.town.get(j).parent_id.equals(cityInfos.get(0).area_id)){
                            quName.add(infoCity.data.town.get(j).area_name);
                        }
                    }
                    if (quName.size()>0){
                        wheelViewQu.setVisibility(View.VISIBLE);
                        wheelViewQu.setData(quName);
                    }else {
                        wheelViewQu.setVisibility(View.INVISIBLE);
                    }
                }else {
                    // With no cities, both lower wheels are hidden; the city wheel still gets the
                    // empty list below, while the district wheel keeps its previous items.
                    wheelViewCity.setVisibility(View.INVISIBLE);
                    wheelViewQu.setVisibility(View.INVISIBLE);
                }

                wheelViewCity.setData(cityName);
                wheelViewCity.setSelectedItemPosition(0);
                wheelViewCity.setSelected(true);

                wheelViewQu.setSelectedItemPosition(0);
            }
        });
        // Rebuilds the district list for the city now under the wheel and selects its first entry;
        // a city with no districts hides the district wheel without replacing its items.
        wheelViewCity.setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelView wheel, Object data, int position) {
                quName.clear();
                for (int i = 0; i < infoCity.data.town.size(); i++){
                    // Depends on cityInfos matching the city wheel's current data one to one, as set by
                    // the province listener.
                    if (infoCity.data.town.get(i).parent_id.equals(cityInfos.get(position).area_id)){
                        quName.add(infoCity.data.town.get(i).area_name);
                    }
                }
                if (quName.size()>0){
                    wheelViewQu.setVisibility(View.VISIBLE);
                    wheelViewQu.setData(quName);
                    wheelViewQu.setSelectedItemPosition(0);
                }else {
                    wheelViewQu.setVisibility(View.INVISIBLE);
                }
            }
        });
        // The dialog is shown before the area request starts, so it is visible with empty wheels
        // until the data arrives.
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        // With bottom gravity, y is the offset from the bottom edge, so the sheet sits 20 pixels
        // above it; the other dialogs do not set this.
        lp.y = 20;
        window.setAttributes(lp);
        dialog.show();
        // Issues a fresh area request on every opening; nothing is cached between dialogs.
        getAllArea();
    }
    /**
     * Flag read in showSchool's finally block to tell whether a list dialog was shown.
     */
    int zhong = 1;
    //显示学校列表
    public void showSchool(){
        // Shows the schools from the last successful getSchool response; picking one stores its
        // school_id and shows its school_name.
        final Dialog dialog = new Dialog(this,R.style.BottomDialogTheme);
        View view = LayoutInflater.from(this).inflate(R.layout.show_school,null);
        ListView lv_school = view.findViewById(R.id.ss_lv);
        zhong = 1;
        try {
            // A null schoolInfo throws here, before any dialog is built, and the catch below turns
            // that into the toast.
            if (schoolInfo.length()>0){
                lv_school.setAdapter(new MyAdapter());
                // zhong is 2 while this call shows a list.
                zhong = 2;
                lv_school.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        try {
                            // The click position indexes schoolInfo directly, which lines up with
                            // the adapter because each row shows the element at its own position.
                            realschoolid = ((JSONObject)schoolInfo.get(position)).getString("school_id");
                            tvScName.setText(((JSONObject)schoolInfo.get(position)).getString("school_name"));
                            dialog.dismiss();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                dialog.setContentView(view);
                Window window = dialog.getWindow();
                window.setGravity(Gravity.BOTTOM);
                window.setAttributes(window.getAttributes());
                dialog.show();
            }
        }catch (Exception e){
            //学校列表尚未加载，由下面的提示处理
        }finally {
            // The toast appears only while zhong is still 1. That covers an empty list and a null
            // schoolInfo, because the resulting exception is swallowed above.
            if (zhong == 1){
                Toast.makeText(this, "该地区没有合作学校，请选择其他地区", Toast.LENGTH_SHORT).show();
            }
        }


    }
    //年级
    public void showGrade(){
        // Twelve fixed choices, each writing a label to tvhuigrade and huiGrade and an id to
        // graid; the first nine map to "1" to "9" and the last three to "10" to "12".
        final Dialog dialog = new Dialog(this,R.style.BottomDialogTheme);
        View view = LayoutInflater.from(this).inflate(R.layout.show_grade,null);
        TextView first = view.findViewById(R.id.sg_1);
        TextView second = view.findViewById(R.id.sg_2);
        TextView third = view.findViewById(R.id.sg_3);
        TextView fourth = view.findViewById(R.id.sg_4);
        TextView fifth = view.findViewById(R.id.sg_5);
        TextView sixth = view.findViewById(R.id.sg_6);
        TextView seventh = view.findViewById(R.id.sg_7);
        TextView eighth = view.findViewById(R.id.sg_8);
        TextView ninth = view.findViewById(R.id.sg_9);
        TextView tenth = view.findViewById(R.id.sg_10);
        TextView eleventh = view.findViewById(R.id.sg_11);
        TextView twelfth = view.findViewById(R.id.sg_12);

        // Example: the first row sets graid to "1", which commit then sends as grade_id.
        first.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvhuigrade.setText("一年级");
                huiGrade = "一年级";
                graid = "1";
                dialog.dismiss();
            }
        });
        second.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvhuigrade.setText("二年级");
                huiGrade = "二年级";
                graid = "2";
                dialog.dismiss();
            }
        });
        third.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvhuigrade.setText("三年级");
                huiGrade = "三年级";
                graid = "3";
                dialog.dismiss();
            }
        });
        fourth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvhuigrade.setText("四年级");
                huiGrade = "四年级";
                graid = "4";
                dialog.dismiss();
            }
        });
        fifth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvhuigrade.setText("五年级");
                huiGrade = "五年级";
                graid = "5";
                dialog.dismiss();
            }
        });
        sixth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvhuigrade.setText("六年级");
                huiGrade = "六年级";
                graid = "6";
                dialog.dismiss();
            }
        });
        seventh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvhuigrade.setText("七年级");
                huiGrade = "七年级";
                graid = "7";
                dialog.dismiss();
            }
        });
        eighth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvhuigrade.setText("八年级");
                huiGrade = "八年级";
                graid = "8";
                dialog.dismiss();
            }
        });
        ninth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvhuigrade.setText("九年级");
                huiGrade = "九年级";
                graid = "9";
                dialog.dismiss();
            }
        });
        tenth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvhuigrade.setText("高一");
                huiGrade = "高一";
                graid = "10";
                dialog.dismiss();
            }
        });
        eleventh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvhuigrade.setText("高二");
                huiGrade = "高二";
                graid = "11";
                dialog.dismiss();
            }
        });
        twelfth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvhuigrade.setText("高三");
                huiGrade = "高三";
                graid = "12";
                dialog.dismiss();
            }
        });

        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(window.getAttributes());
        dialog.show();
    }
    //真实姓名
    public void showRealName(){
        // Confirm copies the text as typed, including an empty string, into huiName and the name
        // row; cancel keeps the current name.
        final Dialog dialog = new Dialog(this,R.style.BottomDialogTheme);
        View view = LayoutInflater.from(this).inflate(R.layout.show_realname,null);
        TextView queding = view.findViewById(R.id.name_quedin);
        TextView cancel = view.findViewById(R.id.name_cancle);
        final EditText et_name = view.findViewById(R.id.name_input);
        queding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                huiName = et_name.getText().toString();
                tvHuiName.setText(huiName);
                dialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(window.getAttributes());
        dialog.show();
    }
    //性别
    public void showGender(){
        // Sets huiGender to "1" for 男 and "0" for 女, the same codes getUserInfo reads back to pick
        // the label.
        final Dialog dialog = new Dialog(this, R.style.BottomDialogTheme);
        View view = LayoutInflater.from(this).inflate(R.layout.shou_gender, null);
        TextView man = view.findViewById(R.id.gender_men);
        TextView women = view.findViewById(R.id.gender_women);

        man.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvHuiGender.setText("男");
                huiGender = "1";
                dialog.dismiss();
            }
        });
        women.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvHuiGender.setText("女");
                huiGender = "0";
                dialog.dismiss();
            }
        });

        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(window.getAttributes());
        dialog.show();
    }
    //生日
    public void showDate(){
        // Builds its wheels from the lists filled in initData; confirm turns the pick into a
        // display date and a seconds value for commit.
        final Dialog dialog = new Dialog(this, R.style.BottomDialogTheme);
        View view = LayoutInflater.from(this).inflate(R.layout.show_birthday, null);
        TextView queding = view.findViewById(R.id.bir_certain);
        TextView cancel = view.findViewById(R.id.bir_cancle);

        queding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reading the wheels here overrides whatever the scroll listeners stored, so the
                // confirmed values match the wheels.
                huiYear = (Integer) wvyear.getSelectedItemData();
                huiMonth = (Integer) wvmonth.getSelectedItemData();
                huiDay = (Integer) wvday.getSelectedItemData();
                // realDate joins the parts with no separator, so 2000, 1 and 1 give "200011"; only
                // huiRiQi, "2000-1-1", is shown.
                realDate = ""+huiYear+huiMonth+huiDay;
                huiRiQi = huiYear+"-"+huiMonth+"-"+huiDay;
                //时间戳使用
                String shijian = huiYear+"-"+huiMonth+"-"+huiDay+" "+"20:25";
                try {
                    // Drops the last three digits of the millisecond string from dateToStamp,
                    // leaving Unix seconds, and that text is what gets sent as the birthday. For
                    // example, 2000-1-1 20:25 with the device in UTC+8 gives "946729500000",
                    // which becomes "946729500", and 2010-1-1 gives "1262348700".
                    String haomiao = dateToStamp(shijian);
                    shijiancuo = haomiao.substring(0,haomiao.length()-3);
                } catch (ParseException e) {
                    // On a parse failure, shijiancuo keeps its earlier value even though the new
                    // date is still displayed below.
                    e.printStackTrace();
                }
                tvHuiBir.setText(huiRiQi);
                dialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        wvyear =  view.findViewById(R.id.birthday_nian);
        wvmonth = view.findViewById(R.id.birthday_yue);
        wvday = view.findViewById(R.id.birthday_ri);

        // Each wheel gets the same list objects as the fields, so a listener position indexes
        // year, month or day directly.
        wvyear.setData(year);
        wvmonth.setData(month);
        wvday.setData(day);
        // Position 60 preselects 2000, since the year list starts at 1940.
        wvyear.setSelectedItemPosition(60);
        //日期轮子滚动事件
        wvyear.setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelView wheel, Object data, int position) {
                // These listeners only cache the scrolled value; the confirm handler reads the
                // wheels again before using it.
                huiYear = year.get(position);
            }
        });
        wvmonth.setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelView wheel, Object data, int position) {
                huiMonth = month.get(position);
            }
        });
        wvday.setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelView wheel, Object data, int position) {
                huiDay = day.get(position);
            }
        });

        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(window.getAttributes());
        dialog.show();
    }

    @Override
    public void onClick(View view) {
        // One handler for the six form rows and the commit button, chosen by view id.
        switch (view.getId()){
            case R.id.shimin_toaddress:
                showAddress();
                break;
            case R.id.sm_birthday:
                showDate();
                break;
            case R.id.sm_upgender:
                showGender();
                break;
            case R.id.sm_realname:
                showRealName();
                break;
            case R.id.sm_grade:
                showGrade();
                break;
            case R.id.sm_school:
                showSchool();
                break;
            case R.id.sm_commit:
                // Reads the user id from SaveData and sends the fields as they stand; fields never
                // chosen or loaded go as null, or as an empty string for huiName.
                String id = new SaveData(this).getUid();
                Log.i("id是多少",id);
                Log.i("huiName是多少",""+huiName);
                Log.i("huiGender是多少",""+huiGender);
                Log.i("shijiancuo是多少",""+shijiancuo);
                Log.i("graid是多少",""+graid);
                Log.i("realschoolid是多少",""+realschoolid);
                commitInfo(id,huiName,huiGender,shijiancuo,graid,realschoolid);

                break;
        }
    }
    //配置选择器
    private void getAllArea() {
        // Fetches the whole province, city and town tree, parses it with Gson into infoCity, then
        // fills the province wheel on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    URL url = new URL("https://api.learning.example/SchoolLocation/getAll");
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    // Only the connect timeout is set, at 3000 ms; reads use the connection's
                    // default.
                    connection.setConnectTimeout(3000);
                    int code = connection.getResponseCode();
                    Log.i("返回的状态码是", ""+code);
                    // getInputStream throws for error statuses, so such a reply ends in the catch
                    // and the wheels stay empty.
                    InputStream inputStream = connection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                    StringBuilder response = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                    Log.i("返回的数据a",response.toString());
                    final String resp = response.toString();
                    //先校验返回内容是否为合法 JSON
                    new JSONObject(resp);
                    final Gson gson = new Gson();
                    // infoCity is written on this background thread and read by the dialog
                    // listeners on the UI thread; the confirm handler returns early while it is
                    // still null.
                    infoCity = gson.fromJson(resp,InfoCity.class);
                   // The wheels are views, so they are updated on the UI thread. Each opening of
                   // the address dialog loads again, so proName is refilled, not appended to.
                   runOnUiThread(new Runnable() {
                       @Override
                       public void run() {
                           proName.clear();
                           for (int i = 0;i < infoCity.data.province.size();i++){
                               proName.add(infoCity.data.province.get(i).area_name);
                           }
                           wheelViewprovince.setData(proName);
                           // Position 4 preselects the fifth province in server order; this block
                           // fills only the province wheel, and the lower wheels get their lists
                           // from the province listener.
                           wheelViewprovince.setSelectedItemPosition(4);
                           wheelViewCity.setSelectedItemPosition(0);
                           wheelViewQu.setSelectedItemPosition(0);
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
    //配置学校
    private void getSchool(final String townId) {
        // Fetches the schools of one town and stores the "school" array in schoolInfo; nothing is
        // shown until the school row is tapped.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    // townId is appended to the query string as it stands; an empty id from the
                    // address dialog still sends a request.
                    URL url = new URL("https://api.learning.example/SchoolLocation/getLocation?loc=school&id="+townId);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    connection.setConnectTimeout(3000);
                    int code = connection.getResponseCode();
                    Log.i("返回的状态码是", ""+code);
                    InputStream inputStream = connection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                    StringBuilder response = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                    Log.i("返回的数据a",response.toString());
                    final String resp = response.toString();
                    JSONObject jsonObject = new JSONObject(resp);
                    // getJSONArray throws if the key is missing or is not an array, which leaves
                    // schoolInfo unchanged.
                    schoolInfo = jsonObject.getJSONArray("school");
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
     * Row views for the school list, read straight from schoolInfo; the click handler in
     * showSchool indexes schoolInfo itself rather than using getItem or getItemId.
     */
    class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // showSchool attaches this adapter only after checking that the array is non-empty.
            return schoolInfo.length();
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Builds a fresh centred TextView 120 pixels high for each row and fills it with
            // school_name; an element without that key leaves the row blank.
            TextView view = new TextView(ShiMinRenZheng.this);
            view.setHeight(120);
            view.setGravity(Gravity.CENTER);
            try {
                view.setText(((JSONObject)schoolInfo.get(position)).getString("school_name"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return view;
        }
    }
    //提交所填信息
    private void commitInfo(final String pid,final String pname,final String psex,final String pbir,
                            final String pgradeid,final String pschoolid) {
        // Sends the six fields as a JSON body to the detail endpoint and reports the result by
        // toast; on success the activity finishes.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    URL url = new URL("https://api.learning.example/UserCenter/setDetailInfo");
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setDoInput(true);
                    connection.setRequestProperty("Content-Type","application/json");
                    connection.setConnectTimeout(3000);

                    // The body bytes come from the JSONObject's text via String.getBytes, which
                    // uses the platform default charset, UTF-8 on Android.
                    DataOutputStream os = new DataOutputStream(connection.getOutputStream());
                    JSONObject obj = new JSONObject();
                    obj.put("id",pid);
                    obj.put("truename",pname);
                    obj.put("sex",psex);
                    // birthday carries the seconds string from shijiancuo, not the displayed date.
                    obj.put("birthday",pbir);
                    obj.put("grade_id",pgradeid);
                    obj.put("school_id",pschoolid);
                    os.write(String.valueOf(obj).getBytes());

                    // getResponseCode sends the request and waits for the reply, so the body has
                    // to be written before this call.
                    int code = connection.getResponseCode();
                    Log.i("返回的状态码是", ""+code);
                    InputStream inputStream = connection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                    StringBuilder response = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                    Log.i("返回的数据a",response.toString());
                    final String resp = response.toString();
                    JSONObject jsonObject = new JSONObject(resp);
                    // The reply's own code field, not the HTTP status, decides success, and only
                    // "200" counts; both outcomes are posted to the UI thread because this runs on
                    // the worker thread.
                    String actionCode =jsonObject.getString("code");
                    if (actionCode.equals("200")){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ShiMinRenZheng.this, "恭喜你认证成功！", Toast.LENGTH_LONG).show();
                                finish();
                            }
                        });
                    }else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ShiMinRenZheng.this, "提交失败，请核对资料是否填写正确！", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                } catch (Exception e) {
                    // A network or JSON error is only logged; the user sees no toast in that case.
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
     * Parses "yyyy-MM-dd HH:mm" in the device's default time zone and returns epoch milliseconds
     * as decimal text; a malformed string throws ParseException to the caller.
     */
    public  String dateToStamp(String s) throws ParseException {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date date = simpleDateFormat.parse(s);
        //返回以毫秒为单位的时间量
        long ts = date.getTime();
        return String.valueOf(ts);
    }
    //获取用户信息
    private void getUserInfo(final String userId) {
        // Loads the stored record for userId and copies it into the same fields the dialogs write,
        // then shows it; a later commit resends these values for any row left untouched.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    URL url = new URL("https://api.learning.example/UserCenter/getUserInfo?uid="+userId);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    connection.setConnectTimeout(3000);
                    int code = connection.getResponseCode();
                    Log.i("返回的状态码是", ""+code);
                    InputStream inputStream = connection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                    StringBuilder response = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                    Log.i("返回的数据a",response.toString());
                    final String resp = response.toString();
                    JSONObject jsonObject = new JSONObject(resp);
                    JSONObject zhi = jsonObject.getJSONObject("data");
                    // The region and school name come from the nested schoolInfo object, while
                    // school_id and grade_id are read from data itself.
                    JSONObject address = (JSONObject) zhi.get("schoolInfo");
                    huiName = zhi.getString("truename");
                    huiGender = zhi.getString("sex");
                    // shijiancuo takes the server's birthday as it is, and the display date is
                    // derived from it with the yyyy-MM-dd pattern.
                    shijiancuo = zhi.getString("birthday");
                    // Joined with no separator, the same way the address dialog builds huiAddress,
                    // so both sources display alike.
                    huiAddress = address.getString("province")+address.getString("city")+address.getString("town");
                    schoolName = address.getString("school_name");
                    gradeName = zhi.getString("grade_name");
                    graid = zhi.getString("grade_id");
                    realschoolid = zhi.getString("school_id");
                    new SaveData(ShiMinRenZheng.this);
                    final String birthdayTime = SaveData.timeStamp2Date(shijiancuo, "yyyy-MM-dd");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //已填写真实姓名时不允许再修改
                            if (huiName!=null&!huiName.equals("")){
                                ivname.setVisibility(View.INVISIBLE);
                                reToRealName.setClickable(false);
                            }
                            tvHuiName.setText(huiName);
                            // A sex value other than "0" or "1" leaves the gender text unchanged.
                            if (huiGender.equals("0")){
                                tvHuiGender.setText("女");
                            }
                            if (huiGender.equals("1")){
                                tvHuiGender.setText("男");
                            }
                            tvHuiBir.setText(birthdayTime);
                            tvhuiAddress.setText(huiAddress);
                            tvScName.setText(schoolName);
                            tvhuigrade.setText(gradeName);
                        }
                    });
                    Log.i("zhi是多少",resp);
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

    //每次回到页面时刷新用户信息
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the activity, including first start, so the form is refilled
        // from the server each time.
        getUserInfo(new SaveData(this).getUid());
    }
}
