// Stand-in for the video player kit's SuperPlayerModel: what to play, here just the video URL.
package com.tencent.liteav.demo.play;

public class SuperPlayerModel {
    /** 播放地址 */
    public String videoURL;
}
