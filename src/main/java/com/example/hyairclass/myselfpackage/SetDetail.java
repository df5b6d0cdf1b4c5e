/*
 * Settings screen with two actions: the back row closes it and the about row opens AboutUs. Both
 * are bound and wired directly in onCreate.
 */
package com.example.hyairclass.myselfpackage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.example.hyairclass.R;

//设置界面
public class SetDetail extends Activity {
    RelativeLayout reBack;      //返回按钮
    RelativeLayout reToAbout;   //关于我们

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_detail);

        // These lookups must come after setContentView; otherwise they return null and
        // setOnClickListener throws.
        reBack = findViewById(R.id.sd_back);
        reToAbout = findViewById(R.id.sd_toabout);

        reBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        reToAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SetDetail.this, AboutUs.class);
                startActivity(intent);
            }
        });
    }
}
