// Stand-in for the real-time video SDK's TXCloudVideoView: a dark box that, instead of video, shows
// which user's stream is bound to it ("正在显示: <userId>"); the TRTCCloud stand-in binds and clears it.
package com.tencent.rtmp.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class TXCloudVideoView extends FrameLayout {

    private final TextView label;
    private volatile String userId;

    public TXCloudVideoView(Context context) {
        this(context, null);
    }

    public TXCloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        label = new TextView(context);
        label.setTextColor(Color.WHITE);
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** 由 TRTCCloud 替身调用：这个视图显示 userId 的画面（可在任意线程调用）。 */
    public void showVideo(String userId) {
        this.userId = userId;
        updateLabel();
    }

    /** 由 TRTCCloud 替身调用：不再显示任何画面。 */
    public void clearVideo() {
        this.userId = null;
        updateLabel();
    }

    /** 当前显示的是谁的画面，没有时为 null。 */
    public String getUserId() {
        return userId;
    }

    // 文字只在主线程改
    private void updateLabel() {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                String id = userId;
                label.setText(id == null ? "" : "正在显示: " + id);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }
}
