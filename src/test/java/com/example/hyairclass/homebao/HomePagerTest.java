package com.example.hyairclass.homebao;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.example.hyairclass.AppTestBase;
import com.example.hyairclass.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.HashSet;
import java.util.Set;

public class HomePagerTest extends AppTestBase {

    @Test
    public void homeShowsFourOfEachRowPlaysBannerAndOpensScreens() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        View home = new HomePager(a).initView();
        a.setContentView(home);
        RecyclerView live = home.findViewById(R.id.home_recyclerview);
        RecyclerView vod = home.findViewById(R.id.home_dianbo_recyclerview);
        waitFor(() -> live.getAdapter() != null && vod.getAdapter() != null);
        // 服务器有 12 个直播间、6 节点播课，首页各只显示 4 个
        assertEquals(4, live.getAdapter().getItemCount());
        assertEquals(4, vod.getAdapter().getItemCount());

        // 第一个直播间是最早开课的 105，点开进入直播详情
        View row = row(live, 0);
        assertEquals("化学方程式配平", ((TextView) row.findViewById(R.id.hz_desc)).getText().toString());
        row.performClick();
        Intent detail = started(a, LiveDetail.class);
        assertEquals("105", detail.getStringExtra("roomid"));
        assertEquals("2", detail.getStringExtra("zhong"));
        // 最新上传的点播课 2（导数的应用（下）），带播放地址
        row(vod, 0).performClick();
        detail = started(a, LiveDetail.class);
        assertEquals("106", detail.getStringExtra("roomid"));
        assertEquals("https://api.vodclass.example/video/106-2.mp4", detail.getStringExtra("videourl"));
        assertEquals("1", detail.getStringExtra("zhong"));

        // 科目图标：学科 id 与名称成对
        int[] icons = {R.id.home_img_china, R.id.home_img_math, R.id.home_img_eng, R.id.home_img_wuli, R.id.home_img_huaxue};
        String[][] want = {{"1", "语文"}, {"2", "数学"}, {"3", "英语"}, {"8", "物理"}, {"7", "化学"}};
        for (int i = 0; i < icons.length; i++) {
            home.findViewById(icons[i]).performClick();
            Intent sub = started(a, SubList.class);
            assertEquals(want[i][0], sub.getStringExtra("what"));
            assertEquals(want[i][1], sub.getStringExtra("it"));
        }
        home.findViewById(R.id.hp_tosearch).performClick();
        started(a, HpSearch.class);
        home.findViewById(R.id.hp_tomore).performClick();
        started(a, zhiboliebiao.class);
        home.findViewById(R.id.hp_dianbo_tomore).performClick();
        started(a, DianBoList.class);

        // 轮播每 2 秒翻一页，最后一页后回到第一页，圆点跟随
        ViewPager vp = home.findViewById(R.id.hp_vp);
        waitFor(() -> vp.getCurrentItem() == 3);
        assertEquals(R.drawable.smallcirblue, shadowOf(home.findViewById(R.id.hp_sc04).getBackground()).getCreatedFromResId());
        waitFor(() -> vp.getCurrentItem() == 0);
        assertEquals(R.drawable.smallcirblue, shadowOf(home.findViewById(R.id.hp_sc01).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.smallcirwhite, shadowOf(home.findViewById(R.id.hp_sc04).getBackground()).getCreatedFromResId());
    }

    @Test
    public void bannerStopsWhenTheActivityIsDestroyed() {
        ActivityController<Activity> c = Robolectric.buildActivity(Activity.class).setup();
        Set<Thread> before = bannerThreads();
        new HomePager(c.get());
        Set<Thread> mine = new HashSet<>();
        waitFor(() -> {
            mine.addAll(bannerThreads());
            mine.removeAll(before);
            return !mine.isEmpty();
        });
        c.pause().stop().destroy();
        waitFor(() -> mine.stream().noneMatch(Thread::isAlive));
    }

    /** 正在跑 HomePager 轮播循环的线程 */
    private static Set<Thread> bannerThreads() {
        Set<Thread> found = new HashSet<>();
        Thread.getAllStackTraces().forEach((t, stack) -> {
            for (StackTraceElement e : stack) {
                if (e.getClassName().startsWith(HomePager.class.getName() + "$")) {
                    found.add(t);
                }
            }
        });
        return found;
    }

    static View row(RecyclerView rv, int position) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    static Intent started(Activity a, Class<?> screen) {
        Intent it = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), it.getComponent().getClassName());
        return it;
    }
}
