package com.example.hyairclass.myselfpackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.example.hyairclass.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class Self_InfoTest extends MineTestBase {

    @Test
    public void nicknameChangeIsSavedAndRowsOpenTheForms() throws Exception {
        newUser("13715880401");
        Self_Info si = Robolectric.buildActivity(Self_Info.class).setup().get();
        waitFor(() -> text(si, R.id.si_tvnick).equals("用户0401"));
        si.findViewById(R.id.si_nick).performClick();
        ShadowActivity.IntentForResult req = shadowOf(si).getNextStartedActivityForResult();
        assertEquals(DialogChangeNick.class.getName(), req.intent.getComponent().getClassName());
        DialogChangeNick dlg = Robolectric.buildActivity(DialogChangeNick.class, req.intent).setup().get();
        ((EditText) dlg.findViewById(R.id.u_n_inputnick)).setText("小明同学");
        dlg.findViewById(R.id.u_n_quedin).performClick();
        assertTrue(dlg.isFinishing());
        shadowOf(si).receiveResult(req.intent, shadowOf(dlg).getResultCode(), shadowOf(dlg).getResultIntent());
        waitFor(() -> text(si, R.id.si_tvnick).equals("小明同学"));
        // 服务器已保存：重新打开也是新昵称
        Self_Info again = Robolectric.buildActivity(Self_Info.class).setup().get();
        waitFor(() -> text(again, R.id.si_tvnick).equals("小明同学"));

        si.findViewById(R.id.si_torenzheng).performClick();
        assertEquals(ShiMinRenZheng.class.getName(), next(si));
        si.findViewById(R.id.si_toaddress).performClick();
        assertEquals(AddOrDisplayAddress.class.getName(), next(si));
    }

    @Test
    public void emptyOrCancelledNickReturnsNothing() {
        DialogChangeNick empty = Robolectric.buildActivity(DialogChangeNick.class).setup().get();
        empty.findViewById(R.id.u_n_quedin).performClick();
        assertTrue(empty.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(empty).getResultCode());

        DialogChangeNick cancel = Robolectric.buildActivity(DialogChangeNick.class).setup().get();
        ((EditText) cancel.findViewById(R.id.u_n_inputnick)).setText("不要了");
        cancel.findViewById(R.id.u_n_cancle).performClick();
        assertTrue(cancel.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancel).getResultCode());
    }
}
