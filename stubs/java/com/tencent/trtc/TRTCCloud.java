// Stand-in for the real-time video SDK's TRTCCloud: rooms live inside this process. enterRoom checks
// the parameters and answers onEnterRoom or onError; whoever publishes video in a room (see
// publishVideo, or a member's startLocalPreview) is announced to the other members through
// onUserVideoAvailable. All callbacks arrive on the main thread. No real audio or video flows: a
// TXCloudVideoView only shows which user's stream is bound to it.
package com.tencent.trtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TRTCCloud {

    private static final Object LOCK = new Object();
    private static TRTCCloud shared;
    /** roomId → 房间里的 TRTCCloud */
    private static final Map<Integer, List<TRTCCloud>> MEMBERS = new HashMap<>();
    /** roomId → 正在发视频的用户 */
    private static final Map<Integer, Set<String>> PUBLISHERS = new HashMap<>();

    private volatile TRTCCloudListener listener;
    private int roomId = 0;          // 0 表示不在房间里（有效房间号从 1 起）
    private String userId;
    private TXCloudVideoView localView;
    private final Map<String, TXCloudVideoView> remoteViews = new HashMap<>();

    private TRTCCloud() {
    }

    public static TRTCCloud sharedInstance(Context context) {
        synchronized (LOCK) {
            if (shared == null) {
                shared = new TRTCCloud();
            }
            return shared;
        }
    }

    /** 退出房间（不回调）并丢弃共享实例。 */
    public static void destroySharedInstance() {
        synchronized (LOCK) {
            if (shared != null) {
                shared.leaveLocked();
                shared.listener = null;
                shared = null;
            }
        }
    }

    /**
     * The second party of a room (e.g. the teacher's screen stream "xxx_screen"): userId starts
     * publishing video in roomId. Every member already in the room (other than userId) gets
     * onUserVideoAvailable(userId, true) on the main thread, and anyone entering the room later
     * gets it right after onEnterRoom. Callable from any thread; calling it again for the same
     * user does nothing.
     */
    public static void publishVideo(int roomId, String userId) {
        synchronized (LOCK) {
            if (publishers(roomId).add(userId)) {
                announceLocked(roomId, userId, true);
            }
        }
    }

    public void setListener(TRTCCloudListener listener) {
        this.listener = listener;
    }

    /**
     * 检查参数后进房：sdkAppId 要大于 0，userId、userSig 不能为空，roomId 要在 1 到 4294967294
     * 之间（int 里即大于 0）。不对就回调 onError，对就回调 onEnterRoom，再为房间里每个已在发视频的
     * 用户回调 onUserVideoAvailable(userId, true)。scene 不影响结果。
     */
    public void enterRoom(TRTCCloudDef.TRTCParams param, int scene) {
        final long start = SystemClock.elapsedRealtime();
        int err = 0;
        String msg = "";
        if (param == null) {
            err = -3316;
            msg = "进房参数为空";
        } else if (param.sdkAppId <= 0) {
            err = -3317;
            msg = "sdkAppId 无效";
        } else if (param.userId == null || param.userId.equals("")) {
            err = -3319;
            msg = "userId 为空";
        } else if (param.userSig == null || param.userSig.equals("")) {
            err = -3320;
            msg = "userSig 为空";
        } else if (param.roomId <= 0) {
            err = -102030;
            msg = "roomId 超出有效范围";
        }
        if (err != 0) {
            final int code = err;
            final String text = msg;
            post(new Runnable() {
                @Override
                public void run() {
                    TRTCCloudListener l = listener;
                    if (l != null) {
                        l.onError(code, text, null);
                    }
                }
            });
            return;
        }
        final List<String> others;
        synchronized (LOCK) {
            leaveLocked();
            roomId = param.roomId;
            userId = param.userId;
            List<TRTCCloud> list = MEMBERS.get(roomId);
            if (list == null) {
                list = new ArrayList<>();
                MEMBERS.put(roomId, list);
            }
            list.add(this);
            others = new ArrayList<>(publishers(roomId));
            others.remove(userId);
            // 进房前已开的本地预览，进房后就发出去
            if (localView != null) {
                localView.showVideo(userId);
                publishLocalLocked();
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                TRTCCloudListener l = listener;
                if (l != null) {
                    l.onEnterRoom(SystemClock.elapsedRealtime() - start);
                }
            }
        });
        for (String other : others) {
            deliverVideo(other, true);
        }
    }

    /** 退房，回调 onExitRoom(0)。 */
    public void exitRoom() {
        synchronized (LOCK) {
            leaveLocked();
        }
        post(new Runnable() {
            @Override
            public void run() {
                TRTCCloudListener l = listener;
                if (l != null) {
                    l.onExitRoom(0);
                }
            }
        });
    }

    /** 把 userId 的画面绑到 view 上（view 显示这个 userId）；对方停发时 view 被清空。 */
    public void startRemoteView(String userId, TXCloudVideoView view) {
        synchronized (LOCK) {
            remoteViews.put(userId, view);
        }
        view.showVideo(userId);
    }

    /** 画面填充模式；替身没有真实画面，所以只接受调用。 */
    public void setRemoteViewFillMode(String userId, int mode) {
    }

    /** 本地预览显示在 view 上；在房间里时同时向其他成员发出自己的视频。 */
    public void startLocalPreview(boolean frontCamera, TXCloudVideoView view) {
        synchronized (LOCK) {
            if (localView != null && localView != view) {
                localView.clearVideo();
            }
            localView = view;
            view.showVideo(userId == null ? "本地预览" : userId);
            publishLocalLocked();
        }
    }

    /** 替身没有声音，只接受调用。 */
    public void startLocalAudio() {
    }

    /** 替身没有声音，只接受调用。 */
    public void stopLocalAudio() {
    }

    /** 关掉本地预览，并告诉其他成员自己不再发视频。 */
    public void stopLocalPreview() {
        synchronized (LOCK) {
            if (localView != null) {
                localView.clearVideo();
                localView = null;
            }
            unpublishLocalLocked();
        }
    }

    private static Set<String> publishers(int roomId) {
        Set<String> set = PUBLISHERS.get(roomId);
        if (set == null) {
            set = new LinkedHashSet<>();
            PUBLISHERS.put(roomId, set);
        }
        return set;
    }

    // 通知房间里除 fromUser 以外的成员
    private static void announceLocked(int roomId, String fromUser, boolean available) {
        List<TRTCCloud> list = MEMBERS.get(roomId);
        if (list == null) {
            return;
        }
        for (TRTCCloud c : list) {
            if (!fromUser.equals(c.userId)) {
                c.deliverVideo(fromUser, available);
            }
        }
    }

    private void publishLocalLocked() {
        if (roomId != 0 && localView != null && publishers(roomId).add(userId)) {
            announceLocked(roomId, userId, true);
        }
    }

    private void unpublishLocalLocked() {
        if (roomId != 0 && publishers(roomId).remove(userId)) {
            announceLocked(roomId, userId, false);
        }
    }

    // 离开当前房间，不回调自己
    private void leaveLocked() {
        if (roomId == 0) {
            return;
        }
        unpublishLocalLocked();
        List<TRTCCloud> list = MEMBERS.get(roomId);
        if (list != null) {
            list.remove(this);
        }
        for (TXCloudVideoView v : remoteViews.values()) {
            v.clearVideo();
        }
        remoteViews.clear();
        roomId = 0;
    }

    // 在主线程回调 onUserVideoAvailable；对方停发时先清空绑着它的画面
    private void deliverVideo(final String fromUser, final boolean available) {
        post(new Runnable() {
            @Override
            public void run() {
                if (!available) {
                    TXCloudVideoView v;
                    synchronized (LOCK) {
                        v = remoteViews.remove(fromUser);
                    }
                    if (v != null) {
                        v.clearVideo();
                    }
                }
                TRTCCloudListener l = listener;
                if (l != null) {
                    l.onUserVideoAvailable(fromUser, available);
                }
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
