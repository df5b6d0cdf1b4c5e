package com.example.hyairclass.homebao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.hyairclass.AppTestBase;
import com.example.hyairclass.R;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public class StartLiveTest extends AppTestBase {

    /** 像用户那样：在 25 分钟后开课的 202 的详情页等详情载入，点进入区域，进入直播课。 */
    private static ActivityController<StartLive> enter(String uid) {
        login(uid, null);
        LiveDetail d = Robolectric.buildActivity(LiveDetail.class, new Intent(context(), LiveDetail.class)
                .putExtra("zhong", "2").putExtra("roomid", "202").putExtra("yibaomin", "1").putExtra("limitNum", "30"))
                .setup().get();
        waitFor(() -> ((TextView) d.findViewById(R.id.c_d_iname)).getText().toString().equals("作文答疑课"));
        d.findViewById(R.id.cd_bg).performClick();
        Intent live = waitForStarted(d);
        assertEquals(StartLive.class.getName(), live.getComponent().getClassName());
        assertEquals("202", live.getStringExtra("rid"));
        return Robolectric.buildActivity(StartLive.class, live).setup();
    }

    private static boolean got(List<String> msgs, String part) {
        return msgs.stream().anyMatch(m -> m.contains(part));
    }

    @Test
    public void liveClassWithTeacher() {
        // 20001 已报名 202（老师 9002）
        ActivityController<StartLive> c = enter("20001");
        StartLive live = c.get();
        waitForToast("加入房间成功");

        List<String> toTeacher = new CopyOnWriteArrayList<>();
        WebSocket teacher = new OkHttpClient().newWebSocket(
                new Request.Builder().url("wss://api.liveroom.example/socket").build(),
                new WebSocketListener() {
                    @Override
                    public void onMessage(WebSocket ws, String text) {
                        toTeacher.add(text);
                    }
                });
        teacher.send("{\"type\":\"enterRoom\",\"uid\":\"9002\",\"roomId\":\"202\",\"nickname\":\"李老师\"}");
        waitFor(() -> got(toTeacher, "老师进入房间成功"));

        // 聊天连上之前点发送：不发，字留在框里
        EditText input = live.findViewById(R.id.danmu_shuru);
        input.setText("先说一句");
        live.findViewById(R.id.danmu_send).performClick();
        assertEquals("先说一句", input.getText().toString());

        // 老师的屏幕流出现：上大画面，并连上聊天
        TRTCCloud.publishVideo(202, "9002_screen");
        waitFor(() -> "9002_screen".equals(((TXCloudVideoView) live.findViewById(R.id.lltest)).getUserId()));
        waitFor(() -> backend.log().contains("WS {\"type\":\"enterRoom\",\"uid\":\"33\",\"roomId\":\"202\",\"nickname\":\"2356\"}"));

        ((EditText) live.findViewById(R.id.danmu_shuru)).setText("老师好");
        live.findViewById(R.id.danmu_send).performClick();
        ListView danmu = live.findViewById(R.id.danmu_list);
        waitFor(() -> danmu.getAdapter() != null && danmu.getAdapter().getCount() == 1);
        teacher.send("{\"type\":\"chat\",\"content\":\"请坐好\",\"nickname\":\"李老师\"}");
        waitFor(() -> danmu.getAdapter().getCount() == 2);
        assertEquals("2356: 老师好", ((TextView) danmu.getAdapter().getView(0, null, danmu)).getText().toString());
        assertEquals("李老师: 请坐好", ((TextView) danmu.getAdapter().getView(1, null, danmu)).getText().toString());
        assertTrue(got(toTeacher, "\"msg\":\"老师好\""));

        // 举手
        View hand = live.findViewById(R.id.l_s_hand);
        assertEquals(View.GONE, hand.getVisibility());
        teacher.send("{\"type\":\"startHandup\"}");
        waitFor(() -> hand.getVisibility() == View.VISIBLE);
        hand.performClick();
        waitFor(() -> got(toTeacher, "\"type\":\"handup\""));

        // 另一个学生的画面占了第一个小画面，互动时本地预览用下一个空的
        TRTCCloud.publishVideo(202, "13900000003");
        TXCloudVideoView small1 = live.findViewById(R.id.lltest01);
        TXCloudVideoView small2 = live.findViewById(R.id.lltest02);
        waitFor(() -> "13900000003".equals(small1.getUserId()));
        teacher.send("{\"type\":\"startInteractSimple\"}");
        waitFor(() -> "13900000001".equals(small2.getUserId()));
        teacher.send("{\"type\":\"stopInteractSimple\"}");
        waitFor(() -> small2.getUserId() == null && hand.getVisibility() == View.GONE);
        assertEquals("13900000003", small1.getUserId());
        // 下一轮互动又用回空出来的小画面
        teacher.send("{\"type\":\"startInteractSimple\"}");
        waitFor(() -> "13900000001".equals(small2.getUserId()));

        teacher.close(1000, null);
        // 离开时聊天连接关掉
        c.pause().stop().destroy();
        waitForToast("closed:");
    }

    @Test
    public void notSignedUpUserDoesNotEnter() throws Exception {
        int seen = backend.log().size();
        ActivityController<StartLive> c = enter("20003");
        waitFor(() -> backend.log().subList(seen, backend.log().size()).stream()
                .anyMatch(l -> l.startsWith("HTTP POST /room/enterRoom") && l.contains("20003")));
        Thread.sleep(500);
        waitFor(() -> true);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(((TXCloudVideoView) c.get().findViewById(R.id.lltest)).getUserId());
        c.pause().stop().destroy();
    }
}
