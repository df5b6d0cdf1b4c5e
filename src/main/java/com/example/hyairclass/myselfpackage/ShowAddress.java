/*
 * Shows a three-level cascading address picker (province, city, district) built from three
 * WheelViews. getAllArea downloads the full area list on a background thread, parses it with Gson
 * into infoCity, fills proName and then posts to the UI thread to load the province wheel. Picking
 * a province keeps only the cities whose parent_id equals that province's area_id. Picking a city
 * does the same for towns, using the area_id of the chosen city. Both listeners read infoCity,
 * which is only set once the download has succeeded.
 */
package com.example.hyairclass.myselfpackage;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.example.hyairclass.R;
import com.google.gson.Gson;
import com.zyyoona7.wheel.WheelView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ShowAddress extends Activity {
    WheelView wheelViewprovince,wheelViewCity,wheelViewQu;
    List<String> proName,cityName,quName;
    /**
     * City records in the same order as cityName, so the position the city wheel reports can be
     * turned back into a record and its area_id.
     */
    List<InfoCity.RealInfo.CityInfo> cityInfos;
    /**
     * Assigned by the download thread in getAllArea and read by both wheel listeners on the UI
     * thread.
     */
    InfoCity infoCity;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_address);

        // initData must run first: the download writes into proName and the wheel fields, which
        // initData creates.
        initData();
        getAllArea();
    }

    private void initData() {
        cityInfos=new ArrayList<>();
        wheelViewprovince=findViewById(R.id.whellprovince);
        wheelViewCity=findViewById(R.id.whellcity);
        wheelViewQu=findViewById(R.id.whellqu);
        proName=new ArrayList<>();
        cityName=new ArrayList<>();
        quName=new ArrayList<>();
        wheelViewprovince.setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelView wheelView, Object o, int i) {
                // Both lists are cleared and refilled together so that index i in cityName and in
                // cityInfos names the same city.
                cityName.clear();
                cityInfos.clear();
                // Example: cities A (parent 1), B (parent 2) and C (parent 1) with a chosen
                // province whose area_id is 1 give cityName [A, C] and cityInfos [A, C], so city
                // position 1 maps to C.
                for (int j=0;j<infoCity.data.city.size();j++){
                    if (infoCity.data.city.get(j).parent_id.equals(infoCity.data.province.get(i).area_id)){
                        cityName.add(infoCity.data.city.get(j).area_name);
                        cityInfos.add(infoCity.data.city.get(j));
                    }
                }
                wheelViewCity.setData(cityName);
                wheelViewCity.setSelectedItemPosition(0);
                wheelViewCity.setSelected(true);
                wheelViewQu.setSelectedItemPosition(0);
            }
        });
        wheelViewCity.setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelView wheelView, Object o, int i) {
                quName.clear();
                for (int j=0;j<infoCity.data.town.size();j++){
                    // cityInfos.get(i) maps the chosen wheel position to its city record; the town
                    // filter then matches towns on parent_id in the same way as the city filter.
                    if (infoCity.data.town.get(j).parent_id.equals(cityInfos.get(i).area_id)){
                        quName.add(infoCity.data.town.get(j).area_name);
                    }
                }
                wheelViewQu.setData(quName);
                wheelViewQu.setSelectedItemPosition(0);
            }
        });
    }



    private void getAllArea() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection=null;
                try {
                    URL url=new URL("https://api.school.example/SchoolLocation/getAll");
                    connection=(HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    connection.setConnectTimeout(3000);
                    // getResponseCode sends the request and waits for the reply; the status is
                    // only logged, and a non-success status makes getInputStream throw into the
                    // catch below.
                    Log.i("返回的状态码是",connection.getResponseCode()+"");
                    InputStream in=connection.getInputStream();
                    BufferedReader read=new BufferedReader(new InputStreamReader(in));
                    StringBuilder response=new StringBuilder();
                    String line;
                    while ((line=read.readLine())!=null){
                        response.append(line);
                    }
                    Log.i("返回的数据a",response.toString());
                    String resp=response.toString();
                    JSONObject jsonObject=new JSONObject(resp);
                    Gson gson =new Gson();
                    // Gson maps the body onto InfoCity; only data.province, data.city and
                    // data.town are used.
                    infoCity=gson.fromJson(resp,InfoCity.class);
                    // proName is filled on this background thread before the UI update is posted,
                    // so the wheel receives a complete list.
                    for (int i=0;i<infoCity.data.province.size();i++){
                        proName.add(infoCity.data.province.get(i).area_name);
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            wheelViewprovince.setData(proName);
                            // Starts on the fourth province (index 3).
                            wheelViewprovince.setSelectedItemPosition(3);
                            wheelViewCity.setSelectedItemPosition(0);
                            wheelViewQu.setSelectedItemPosition(0);

                        }
                    });


                } catch (Exception e) {
                    // Any network or parse failure is only printed, so the wheels stay empty and
                    // infoCity stays unset.
                    e.printStackTrace();

                }finally {
                    // Runs whether or not an exception was thrown, so the connection is released
                    // in every case.
                    if (connection!=null){
                        connection.disconnect();
                    }
                }
            }
        }).start();

    }
}
