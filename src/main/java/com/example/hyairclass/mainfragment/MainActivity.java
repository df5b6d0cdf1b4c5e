/*
 * Hides the title bar, loads content_main and places a new FirstFragment into the main_paper
 * container. On Lollipop and later, it also lets the layout extend under a transparent status bar.
 */
package com.example.hyairclass.mainfragment;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.example.hyairclass.R;

public class MainActivity extends Activity{
    /**
     * Tag attached to the fragment so it can later be found through the FragmentManager by this
     * name.
     */
    private static final String FRAGMENT_CONTENT = "fragment_content";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, otherwise the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);    //隐藏标题栏
        setContentView(R.layout.content_main);   //导入对应布局界面
        initFragment();     //初始化fragment

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // LAYOUT_STABLE with LAYOUT_FULLSCREEN makes the content draw behind the status bar;
            // with the transparent colour set below, the layout shows through it.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    public void initFragment() {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();   //开启事务
        // A new fragment is created on every onCreate, including after recreation, and replace
        // removes whatever fragment was already in main_paper.
        FirstFragment fragment = new FirstFragment();            //new 一个 FirstFragment
        transaction.replace(R.id.main_paper, fragment, FRAGMENT_CONTENT);   //将自定义创建的fragment替换容器内原本的fragment
        // commit() is asynchronous: the fragment's onCreateView runs later on the main thread, not
        // before initFragment returns.
        transaction.commit();       //提交事务
    }
}
