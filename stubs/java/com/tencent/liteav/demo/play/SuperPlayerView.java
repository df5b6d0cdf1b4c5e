// Stand-in for the video player kit's SuperPlayerView: a dark box that, instead of decoding video,
// shows "播放中: <url>" for the URL it was asked to play; resetPlayer() stops it.
package com.tencent.liteav.demo.play;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class SuperPlayerView extends FrameLayout {

    private final TextView label;
    private String playingUrl;

    public SuperPlayerView(Context context) {
        this(context, null);
    }

    public SuperPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        label = new TextView(context);
        label.setTextColor(Color.WHITE);
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** 播放 model.videoURL。 */
    public void playWithMode(SuperPlayerModel model) {
        playingUrl = model.videoURL;
        label.setText("播放中: " + playingUrl);
    }

    /** 停止播放。 */
    public void resetPlayer() {
        playingUrl = null;
        label.setText("已停止");
    }

    /** 正在播放的地址，没在播放时为 null。 */
    public String getPlayingUrl() {
        return playingUrl;
    }
}
