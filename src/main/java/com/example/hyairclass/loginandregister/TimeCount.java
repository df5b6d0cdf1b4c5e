/*
 * A countdown tied to one TextView: the constructor saves the view's text and disables it, each
 * tick shows the remaining whole seconds, and onFinish restores the saved text and enables the
 * view again.
 */
package com.example.hyairclass.loginandregister;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 获取验证码的倒计时：计时中显示剩余秒数且不能再点，结束后恢复原来的文字并可再点。
 */
public class TimeCount extends CountDownTimer {
    private TextView tvGet;
    private CharSequence text;  //布局里的获取验证码文字

    public TimeCount(TextView tvGet, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.tvGet = tvGet;
        text = tvGet.getText();
        //计时中不能再点，调用处构造后立即start
        tvGet.setClickable(false);
        tvGet.setEnabled(false);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Example: with 59990 ms left, (59990 + 999) / 1000 = 60; with 1 ms left it gives 1.
        tvGet.setText((millisUntilFinished + 999) / 1000 + "秒");  //向上取整，显示60到1秒
    }

    @Override
    public void onFinish() {
        tvGet.setText(text);
        tvGet.setClickable(true);
        tvGet.setEnabled(true);
    }
}
