package com.example.hyairclass.homebao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.example.hyairclass.AppTestBase;
import com.example.hyairclass.R;
import com.tencent.liteav.demo.play.SuperPlayerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class DianBoBoFangTest extends AppTestBase {
    private static final String VIDEO = "https://api.vodclass.example/video/107.mp4";

    private static DianBoBoFang play(String uid) {
        login(uid, null);
        Intent i = new Intent(context(), DianBoBoFang.class).putExtra("wurl", VIDEO);
        return Robolectric.buildActivity(DianBoBoFang.class, i).setup().get();
    }

    @Test
    public void nonMemberTrialClosesThePlayerMemberKeepsWatching() {
        int seen = backend.log().size();
        DianBoBoFang member = play("20001");
        waitFor(() -> backend.log().subList(seen, backend.log().size())
                .contains("HTTP GET /UserCenter/getUserInfo?uid=20001"));
        DianBoBoFang trial = play("20002");
        assertEquals(VIDEO, ((SuperPlayerView) trial.findViewById(R.id.my_superhero)).getPlayingUrl());
        waitForToast("非会员只能试看5分钟");

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(290));
        assertFalse(trial.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertTrue(trial.isFinishing());
        assertEquals("请先申请会员", ShadowToast.getTextOfLatestToast());
        assertFalse(member.isFinishing());
    }
}
