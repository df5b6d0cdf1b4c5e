/*
 * Hosts a three-tab bottom bar whose content area is a single FrameLayout. onCreateView inflates
 * the layout, initData builds the three page objects and wires the tab buttons, and then the home
 * page is shown first. Tapping a tab recolours all three icons and labels, empties the container
 * and inserts the view returned by that page's initView(). The static selectedTab records the last
 * chosen tab, and onResume replays the same recolour-and-swap for it. Because the field is static,
 * every FirstFragment instance in the process shares it.
 */
package com.example.hyairclass.mainfragment;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.example.hyairclass.R;
import com.example.hyairclass.homebao.HomePager;
import com.example.hyairclass.kechenbao.MyKeChen;
import com.example.hyairclass.myselfpackage.MySelf;

public class FirstFragment extends Fragment implements View.OnClickListener {
    RelativeLayout reHome, reKechen, reWode;     //三个RelativeLayout
    ImageView  ivHome, ivKechen, ivWode;
    FrameLayout frameLayout;
    TextView tvHome,tvKeChen,tvWoDe;     //首页下面三个显示文字
    /**
     * Holds the inflated root; initData looks up every child through it, so it must be assigned
     * before initData runs.
     */
    View view;

    View homeView;
    MyKeChen myKeChen;
    HomePager homePager;
    MySelf mySelf;
    View mySelfView;
    /**
     * Being static, the value outlives this fragment object and is read by onResume of any new
     * instance; 1 is home, 2 is the second tab and 3 is the third.
     */
    static int selectedTab = 1;  //设置被选中的tab编号

    @Nullable
    @Override
    //构建完成fragment运行的方法
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the root is not attached here; the fragment system attaches
        // the returned view to its container.
        view = inflater.inflate(R.layout.first_frg_layout, null);    //设置要显示的界面
        frameLayout = view.findViewById(R.id.fir_frg_fram);  //获得容器

        // Must run before the addView below, because homePager is created inside initData.
        initData();
        frameLayout.addView(homePager.initView());      //向容器中放入首页
        return view;
    }
    //初始化
    public void initData() {
        myKeChen=new MyKeChen(getActivity());
        homePager = new HomePager(getActivity());
        mySelf=new MySelf(getActivity());

        reHome = view.findViewById(R.id.frg_dianhome);
        reKechen = view.findViewById(R.id.frg_diankechen);
        reWode = view.findViewById(R.id.frg_dianwode);

        reHome.setOnClickListener(this);
        reKechen.setOnClickListener(this);
        reWode.setOnClickListener(this);

        ivHome = view.findViewById(R.id.home_home);
        ivKechen = view.findViewById(R.id.home_kechen);
        ivWode = view.findViewById(R.id.home_wode);
        tvHome = view.findViewById(R.id.home_tv);
        tvKeChen = view.findViewById(R.id.kechen_tv);
        tvWoDe = view.findViewById(R.id.wode_tv);
    }

    @Override
    public void onClick(View view) {
        // The parameter named view hides the field of the same name, so getId() here is the id of
        // the tapped RelativeLayout; any other id falls to default and changes nothing.
        switch (view.getId()) {
            case R.id.frg_dianhome:
                ivHome.setBackgroundResource(R.mipmap.home_newred);
                ivKechen.setBackgroundResource(R.mipmap.newkechen);
                ivWode.setBackgroundResource(R.mipmap.newmine);
                // #F22F32 marks the selected tab and #999999 greys the other two; every branch
                // sets all six widgets, so no old highlight remains.
                tvHome.setTextColor(Color.parseColor("#F22F32"));
                tvKeChen.setTextColor(Color.parseColor("#999999"));
                tvWoDe.setTextColor(Color.parseColor("#999999"));
                // Clearing first keeps exactly one page view in the container; without it, each
                // tap would stack another child on top.
                frameLayout.removeAllViews();

                frameLayout.addView(homePager.initView());
                selectedTab = 1;
                break;
            case R.id.frg_diankechen:
                ivHome.setBackgroundResource(R.mipmap.whitehome);
                ivKechen.setBackgroundResource(R.mipmap.redkechen);
                ivWode.setBackgroundResource(R.mipmap.newmine);
                tvHome.setTextColor(Color.parseColor("#999999"));
                tvKeChen.setTextColor(Color.parseColor("#F22F32"));
                tvWoDe.setTextColor(Color.parseColor("#999999"));
                // teshu() is called on myKeChen before its view is fetched and inserted.
                myKeChen.teshu();
                frameLayout.removeAllViews();

                frameLayout.addView(myKeChen.initView());
                selectedTab = 2;
                break;
            case R.id.frg_dianwode:
                ivHome.setBackgroundResource(R.mipmap.whitehome);
                ivKechen.setBackgroundResource(R.mipmap.newkechen);
                ivWode.setBackgroundResource(R.mipmap.redwode);
                tvHome.setTextColor(Color.parseColor("#999999"));
                tvKeChen.setTextColor(Color.parseColor("#999999"));
                tvWoDe.setTextColor(Color.parseColor("#F22F32"));
                frameLayout.removeAllViews();

                frameLayout.addView(mySelf.initView());
                selectedTab = 3;
                break;
            default:
                break;
        }

    }
    //Activity将近可见时调用这个方法
    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreateView, so on first display the home view added there is removed and
        // added again. The checks are separate ifs, but selectedTab holds one value, so at most
        // one branch runs.
        if (selectedTab == 1) {
            ivHome.setBackgroundResource(R.mipmap.home_newred);
            ivKechen.setBackgroundResource(R.mipmap.newkechen);
            ivWode.setBackgroundResource(R.mipmap.newmine);
            tvHome.setTextColor(Color.parseColor("#F22F32"));
            tvKeChen.setTextColor(Color.parseColor("#999999"));
            tvWoDe.setTextColor(Color.parseColor("#999999"));
            frameLayout.removeAllViews();
            frameLayout.addView(homePager.initView());
        }
        if (selectedTab == 2) {
            ivHome.setBackgroundResource(R.mipmap.whitehome);
            ivKechen.setBackgroundResource(R.mipmap.redkechen);
            ivWode.setBackgroundResource(R.mipmap.newmine);
            tvHome.setTextColor(Color.parseColor("#999999"));
            tvKeChen.setTextColor(Color.parseColor("#F22F32"));
            tvWoDe.setTextColor(Color.parseColor("#999999"));
            frameLayout.removeAllViews();

            frameLayout.addView(myKeChen.initView());
        }
        if (selectedTab == 3) {
            ivHome.setBackgroundResource(R.mipmap.whitehome);
            ivKechen.setBackgroundResource(R.mipmap.newkechen);
            ivWode.setBackgroundResource(R.mipmap.redwode);
            tvHome.setTextColor(Color.parseColor("#999999"));
            tvKeChen.setTextColor(Color.parseColor("#999999"));
            tvWoDe.setTextColor(Color.parseColor("#F22F32"));
            frameLayout.removeAllViews();

            frameLayout.addView(mySelf.initView());
        }
    }
}
