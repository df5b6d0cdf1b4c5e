// Stand-in for the real-time video SDK's TRTCCloudListener: the callbacks the TRTCCloud stand-in
// delivers on the main thread (empty by default), plus the frame render interface.
package com.tencent.trtc;

import android.os.Bundle;

public abstract class TRTCCloudListener {

    /** 自定义渲染回调；替身从不调用它（没有真正的视频帧）。 */
    public interface TRTCVideoRenderListener {
        void onRenderVideoFrame(String userId, int streamType, TRTCCloudDef.TRTCVideoFrame frame);
    }

    /** 出错，例如进房参数不对。 */
    public void onError(int errCode, String errMsg, Bundle extraInfo) {
    }

    /** 进房成功，elapsed 是从 enterRoom 到进房用的毫秒数。 */
    public void onEnterRoom(long elapsed) {
    }

    /** 已退房。 */
    public void onExitRoom(int reason) {
    }

    /** 房间里另一位用户开始（true）或停止（false）发视频。 */
    public void onUserVideoAvailable(String userId, boolean available) {
    }
}
