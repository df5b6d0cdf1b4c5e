// Stand-in for the real-time video SDK's TRTCCloudDef: the room-entry parameters and the video frame
// type named by TRTCCloudListener.TRTCVideoRenderListener.
package com.tencent.trtc;

public class TRTCCloudDef {

    /** 进房参数。 */
    public static class TRTCParams {
        public int sdkAppId;
        public String userId;
        public String userSig;
        public int roomId;
        public String privateMapKey;
        public String businessInfo;

        public TRTCParams(int sdkAppId, String userId, String userSig, int roomId, String privateMapKey, String businessInfo) {
            this.sdkAppId = sdkAppId;
            this.userId = userId;
            this.userSig = userSig;
            this.roomId = roomId;
            this.privateMapKey = privateMapKey;
            this.businessInfo = businessInfo;
        }
    }

    /** 一帧视频；替身不产出视频帧，所以这里是空的。 */
    public static class TRTCVideoFrame {
    }
}
