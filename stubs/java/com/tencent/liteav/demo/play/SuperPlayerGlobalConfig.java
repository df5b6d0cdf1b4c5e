// Stand-in for the video player kit's SuperPlayerGlobalConfig: the shared player settings object
// with the floating-window switch and the TXRect type for its position and size.
package com.tencent.liteav.demo.play;

public class SuperPlayerGlobalConfig {

    private static final SuperPlayerGlobalConfig INSTANCE = new SuperPlayerGlobalConfig();

    /** 是否允许悬浮窗播放（替身没有悬浮窗，只保存这个值） */
    public boolean enableFloatWindow;

    public static SuperPlayerGlobalConfig getInstance() {
        return INSTANCE;
    }

    /** 悬浮窗位置和大小（像素） */
    public static class TXRect {
        public int x;
        public int y;
        public int width;
        public int height;
    }
}
