/*
 * Shows a three-page image pager the first time the app runs, and goes straight to MainActivity on
 * later runs. onCreate reads the "isfirst" flag through getGuide, fills guidePages via initLv, and
 * hands that list to MyVpAdapter, which serves those same ImageView instances by position. A
 * page-change listener shows the button only while the pager reports position 2, and wires it to a
 * permission check. The button path and onRequestPermissionsResult both call saveGuide before
 * opening MainActivity, so after either of them the guide is skipped on later launches.
 */
package com.example.hyairclass.loginandregister;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.example.hyairclass.R;
import com.example.hyairclass.mainfragment.MainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Onboarding screen of three image pages; the last page shows a button that opens MainActivity
 * once all five listed permissions are granted, or READ_PHONE_STATE is granted on request.
 */
public class GuidePager extends Activity {

    /**
     * Filled by initLv before the adapter is set. MyVpAdapter indexes it directly by position, so
     * it must hold at least as many entries as getCount() returns.
     */
    List<ImageView> guidePages = new ArrayList<>();
    ViewPager vp;
    TextView tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_pager);
        // getGuide returns 0 when nothing was saved and 1 once saveGuide has run, so only a
        // completed guide jumps to MainActivity here.
        if (getGuide() == 1) { //是否为首次
            Intent intent = new Intent(GuidePager.this, MainActivity.class);
            startActivity(intent);
            finish();
        }
        vp = findViewById(R.id.gp_vp);
        tv = findViewById(R.id.gp_tomainac);
        // initLv must run before setAdapter, because the pager may ask the adapter for pages as
        // soon as it is attached, and the adapter reads guidePages by index.
        initLv();
        vp.setAdapter(new MyVpAdapter());
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // onPageScrolled reports the page at the left edge. During a swipe from page 1 to
                // page 2 it stays 1, so the button hides until the last page settles. When swiping
                // back from the last page it drops to 1 at once and the button hides again.
                if (position == 2) {
                    tv.setVisibility(View.VISIBLE);
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //动态申请权限
                            if (ActivityCompat.checkSelfPermission(GuidePager.this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                                    && ActivityCompat.checkSelfPermission(GuidePager.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                                    && ActivityCompat.checkSelfPermission(GuidePager.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                                    && ActivityCompat.checkSelfPermission(GuidePager.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                                    && ActivityCompat.checkSelfPermission(GuidePager.this, Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED) {
                                GuidePager.this.saveGuide();
                                Intent intent = new Intent(GuidePager.this, MainActivity.class);
                                startActivity(intent);
                                finish();
                            } else {
                                // Request code 1 is the value onRequestPermissionsResult checks.
                                // The order of this array also matters there, because only the
                                // first result is examined, so reordering it changes which
                                // permission lets the user through.
                                ActivityCompat.requestPermissions(GuidePager.this, new String[]
                                        {
                                                Manifest.permission.READ_PHONE_STATE,
                                                Manifest.permission.ACCESS_FINE_LOCATION,
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                Manifest.permission.CAMERA,
                                                Manifest.permission.ACCESS_NETWORK_STATE
                                        }, 1);
                            }
                        }
                    });
                } else {
                    tv.setVisibility(View.GONE);
                }

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    public void initLv() {
        ImageView iv1 = new ImageView(this);
        iv1.setBackgroundResource(R.mipmap.lunbo1);
        guidePages.add(iv1);
        ImageView iv2 = new ImageView(this);
        iv2.setBackgroundResource(R.mipmap.lunbo2);
        guidePages.add(iv2);
        ImageView iv3 = new ImageView(this);
        iv3.setBackgroundResource(R.mipmap.lunbo3);
        guidePages.add(iv3);
    }


    /**
     * Serves the pre-built ImageViews as pages and uses each view itself as the page key, which is
     * why isViewFromObject is a plain identity comparison.
     */
    class MyVpAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Fixed at 3 rather than guidePages.size(). Adding or removing a page in initLv
            // requires changing this too, or get() in instantiateItem goes out of range.
            return 3;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view == o;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View itemview = guidePages.get(position);
            // A view can have only one parent. This works because destroyItem removes the same
            // instance before the pager asks for that position again.
            container.addView(itemview);
            return itemview;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * "isfirst" is written as 1 to mean the guide has been completed. commit writes synchronously,
     * so the flag is stored before MainActivity is started.
     */
    public void saveGuide() //保存为非首次登陆
    {
        SharedPreferences sp = getSharedPreferences("hyguide", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("isfirst", 1);
        editor.commit();
    }

    public int getGuide() {
        SharedPreferences sp = getSharedPreferences("hyguide", MODE_PRIVATE);
        return sp.getInt("isfirst", 0);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // grantResults can be empty when the request is interrupted, and the length check
            // guards that case. A denial keeps the user on the guide, where tapping the button
            // asks again.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                saveGuide();
                Intent intent = new Intent(GuidePager.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }


}
