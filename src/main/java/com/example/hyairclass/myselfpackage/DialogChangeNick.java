/*
 * Nickname editor that returns the typed text to the activity that started it. Confirming with
 * non-empty text sets RESULT_OK with the text under backNick. Empty text or cancel closes without
 * setting a result, so the caller gets RESULT_CANCELED and no data.
 */
package com.example.hyairclass.myselfpackage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.hyairclass.R;

//个人界面中改变昵称的弹出框
public class DialogChangeNick extends Activity {

    TextView tvCancle;    //取消
    TextView tvQueDin;    //确定
    EditText inputNick;   //输入框

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_nick);

        initData();
    }

    public void initData() {
        tvCancle = findViewById(R.id.u_n_cancle);
        tvQueDin = findViewById(R.id.u_n_quedin);
        inputNick = findViewById(R.id.u_n_inputnick);
        // This empty listener is replaced when a second listener is set on tvCancle below, since a
        // view keeps only one click listener.
        tvCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        tvQueDin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //将inputNick的修改设置为新的昵称
                String nick = inputNick.getText().toString();
                //如果是空的
                if (nick.equals("")) {
                    //不采纳，直接关闭就好
                    finish();
                } else {
                    // A caller started with startActivityForResult reads the nickname from the
                    // backNick extra; whitespace-only input also counts as non-empty here.
                    Intent intent = new Intent();
                    intent.putExtra("backNick", nick);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

        // This listener replaces the empty one set earlier, so cancel closes the activity and the
        // caller gets RESULT_CANCELED.
        tvCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

}
