/*
 * Activity that shows the private_zhence layout and closes itself when the ys_back row is tapped.
 */
package com.example.hyairclass.myselfpackage;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.example.hyairclass.R;

/**
 * 隐私政策页面
 */
public class PrivateZhenCe extends Activity {
    RelativeLayout reBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.private_zhence);
        reBack=findViewById(R.id.ys_back);
        reBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish() ends this Activity, so the user returns to the screen that started it.
                finish();
            }
        });
    }
}
