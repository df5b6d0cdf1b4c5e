/*
 * Follows a first launch through the three-page guide and the permission request into
 * MainActivity. It then checks that the bottom tabs swap pages inside one frame and that a second
 * launch skips the guide. The test completes the permission flow by hand: it grants the
 * permissions on the shadow app and then calls onRequestPermissionsResult itself. This is needed
 * because nothing in the test environment answers the request.
 */
package com.example.hyairclass.loginandregister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.example.hyairclass.AppTestBase;
import com.example.hyairclass.R;
import com.example.hyairclass.mainfragment.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class GuidePagerTest extends AppTestBase {
    /**
     * The five permissions the guide asks for, granted together so the guide can move on.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA, Manifest.permission.ACCESS_NETWORK_STATE};

    @Test
    public void firstRunGoesThroughThreePagesIntoTheTabs() {
        GuidePager guide = Robolectric.buildActivity(GuidePager.class).setup().get();
        ViewPager vp = guide.findViewById(R.id.gp_vp);
        TextView enter = guide.findViewById(R.id.gp_tomainac);
        assertEquals(3, vp.getAdapter().getCount());
        // Only the last of the three pages shows the enter button gp_tomainac.
        vp.setCurrentItem(1, false);
        assertEquals(View.GONE, enter.getVisibility());
        vp.setCurrentItem(2, false);
        assertEquals(View.VISIBLE, enter.getVisibility());

        // 没有权限时先申请，同意后进入主界面
        enter.performClick();
        // With nothing granted yet, clicking enter asks for all five permissions instead of
        // starting MainActivity.
        assertTrue(shadowOf(guide).getLastRequestedPermission().requestedPermissions.length == 5);
        shadowOf(context()).grantPermissions(PERMISSIONS);
        // Request code 1 and a single GRANTED result are passed in; the guide then starts
        // MainActivity.
        guide.onRequestPermissionsResult(1, PERMISSIONS, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent started = shadowOf(guide).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());

        // MainActivity is built from the intent the guide produced, so it starts exactly as the
        // guide launched it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        FrameLayout page = main.findViewById(R.id.fir_frg_fram);
        assertNotNull(page.findViewById(R.id.home_recyclerview));
        main.findViewById(R.id.frg_diankechen).performClick();
        assertNotNull(page.findViewById(R.id.kc_lv));
        // Selecting the Courses tab recolours its label to 0xFFF22F32.
        assertEquals(0xFFF22F32, ((TextView) main.findViewById(R.id.kechen_tv)).getCurrentTextColor());
        main.findViewById(R.id.frg_dianwode).performClick();
        assertNotNull(page.findViewById(R.id.mp_set));
        // Switching to Mine leaves one child in the frame, so pages replace each other rather than
        // stacking.
        assertEquals(1, page.getChildCount());
        main.findViewById(R.id.frg_dianhome).performClick();
        assertNotNull(page.findViewById(R.id.home_recyclerview));

        // 再次打开时直接进入主界面
        ActivityController<GuidePager> again = Robolectric.buildActivity(GuidePager.class).setup();
        assertEquals(MainActivity.class.getName(),
                shadowOf(again.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.get().isFinishing());
    }
}
