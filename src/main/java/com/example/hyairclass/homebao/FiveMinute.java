/*
 * Counts down the given time and, at the end, closes the passed activity and shows a long toast;
 * ticks do nothing, so the interval has no visible effect.
 */
package com.example.hyairclass.homebao;

import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.Toast;

public class FiveMinute extends CountDownTimer {
    Activity mac ;
    public FiveMinute(Activity act,long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);  //参数（总时长，间隔时间）
        this.mac = act;
    }

    @Override
    public void onTick(long millisUntilFinished) { }

    @Override
    public void onFinish() {//计时完毕时触发
       mac.finish();
        Toast.makeText(mac,"请先申请会员",Toast.LENGTH_LONG).show();



    }
}
