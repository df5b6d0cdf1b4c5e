/*
 * Tests the address screens. From the display, the add screen collects a name, phone, street and
 * an area chosen in a picker dialog, submits them and finishes. The display then shows the saved
 * address after it resumes. The second test checks that submitting with the area or any one text
 * field missing only shows the fill-in toast and keeps the screen open.
 */
package com.example.hyairclass.myselfpackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.example.hyairclass.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

public class AddOrDisplayAddressTest extends MineTestBase {

    /**
     * Writes the three text fields at once; an empty string leaves that field blank.
     */
    private static void fill(AddAddress add, String name, String phone, String street) {
        ((EditText) add.findViewById(R.id.adda_souname)).setText(name);
        ((EditText) add.findViewById(R.id.adda_souphone)).setText(phone);
        ((EditText) add.findViewById(R.id.adda_soudetialaddress)).setText(street);
    }

    /** 打开城市选择器，直接按确定（停在江苏省常州市天宁区） */
    private static void pickArea(AddAddress add) {
        add.findViewById(R.id.adda_chosseaddress).performClick();
        ArrayList<View> ok = new ArrayList<>();
        // The confirm button is found by its text in the latest dialog's window rather than by a
        // view id.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(ok, "确定", View.FIND_VIEWS_WITH_TEXT);
        ok.get(0).performClick();
    }

    @Test
    public void savedAddressIsShownOnReturn() throws Exception {
        newUser("13715880601");
        ActivityController<AddOrDisplayAddress> c = Robolectric.buildActivity(AddOrDisplayAddress.class).setup();
        AddOrDisplayAddress show = c.get();
        show.findViewById(R.id.a_o_d_address).performClick();
        Intent i = shadowOf(show).getNextStartedActivity();
        assertEquals(AddAddress.class.getName(), i.getComponent().getClassName());

        AddAddress add = Robolectric.buildActivity(AddAddress.class, i).setup().get();
        fill(add, "韩梅梅", "13715880699", "红梅路1号");
        pickArea(add);
        // The chosen area is shown with dashes between province, city and district.
        assertEquals("江苏省-常州市-天宁区", text(add, R.id.adda_soushenshi));
        add.findViewById(R.id.adda_comit).performClick();
        waitForToast("恭喜你提交成功");
        assertTrue(add.isFinishing());

        // Pausing and resuming the display makes it reload, after which the saved address shows
        // with no separators.
        c.pause().resume();
        waitFor(() -> text(show, R.id.address_address).equals("江苏省常州市天宁区红梅路1号"));
        assertEquals("韩梅梅", text(show, R.id.address_name));
        assertEquals("13715880699", text(show, R.id.address_phone));
    }

    @Test
    public void everyFieldIsRequired() {
        AddAddress add = Robolectric.buildActivity(AddAddress.class).setup().get();
        fill(add, "韩梅梅", "13715880699", "红梅路1号");
        String[][] missing = {{"", "13715880699", "红梅路1号"}, {"韩梅梅", "", "红梅路1号"}, {"韩梅梅", "13715880699", ""}};
        // 没选地区
        add.findViewById(R.id.adda_comit).performClick();
        assertEquals("请填写完整信息", ShadowToast.getTextOfLatestToast());
        pickArea(add);
        for (String[] m : missing) {
            // Resetting first means the toast read below must come from this click, not from an
            // earlier identical one.
            ShadowToast.reset();
            fill(add, m[0], m[1], m[2]);
            add.findViewById(R.id.adda_comit).performClick();
            assertEquals("请填写完整信息", ShadowToast.getTextOfLatestToast());
        }
        assertFalse(add.isFinishing());
    }
}
