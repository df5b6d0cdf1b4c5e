/*
 * Shows the about screen with three tappable views: one closes the activity, one shows a fixed
 * up-to-date message, and one opens the PrivateZhenCe activity.
 */
package com.example.hyairclass.myselfpackage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.hyairclass.R;

//关于我们界面
public class AboutUs extends Activity {
    RelativeLayout reBack;   //返回按钮
    TextView tvCheck;       //检查更新文字
    TextView tvToPrivate;   //隐私政策

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_us);   //导入关于我们界面

        // These lookups assume the about_us layout uses these widget types; a mismatch throws
        // ClassCastException.
        reBack = findViewById(R.id.up_back);
        tvCheck = findViewById(R.id.au_checkup);
        tvToPrivate = findViewById(R.id.au_toprivatezhence);

        reBack.setOnClickListener(new View.OnClickListener() {     //返回按钮监听器
            @Override
            public void onClick(View view) {
                // Finishing pops this activity, so the previous screen in the back stack returns.
                finish();
            }
        });

        tvCheck.setOnClickListener(new View.OnClickListener() {     //检查更新按钮监听器
            @Override
            public void onClick(View view) {
                // No update check is performed; the same toast appears on every tap.
                Toast.makeText(AboutUs.this, "已是最新版本", Toast.LENGTH_LONG).show();
            }
        });

        tvToPrivate.setOnClickListener(new View.OnClickListener() {     //设置隐私政策按钮监听器
            @Override
            public void onClick(View view) {
                //启动另一个Activity:PrivateZhenCe
                Intent intent = new Intent(AboutUs.this, PrivateZhenCe.class);
                // PrivateZhenCe is started on top of this activity, so pressing back returns here.
                startActivity(intent);
            }
        });
    }
}
