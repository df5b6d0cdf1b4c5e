package com.example.hyairclass.myselfpackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.example.hyairclass.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SetDetailTest extends MineTestBase {

    @Test
    public void settingsOpenAboutUsWithUpdateCheckAndPrivacyPolicy() {
        SetDetail set = Robolectric.buildActivity(SetDetail.class).setup().get();
        set.findViewById(R.id.sd_toabout).performClick();
        Intent about = shadowOf(set).getNextStartedActivity();
        assertEquals(AboutUs.class.getName(), about.getComponent().getClassName());

        AboutUs au = Robolectric.buildActivity(AboutUs.class, about).setup().get();
        au.findViewById(R.id.au_checkup).performClick();
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
        au.findViewById(R.id.au_toprivatezhence).performClick();
        Intent policy = shadowOf(au).getNextStartedActivity();
        assertEquals(PrivateZhenCe.class.getName(), policy.getComponent().getClassName());
        PrivateZhenCe pz = Robolectric.buildActivity(PrivateZhenCe.class, policy).setup().get();
        pz.findViewById(R.id.ys_back).performClick();
        assertTrue(pz.isFinishing());
    }
}
