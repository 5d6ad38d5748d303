/*
 * Taps the save and share buttons of a ResultActivity to check the pay-or-reward dialog. It checks
 * the default texts, that a reward which never fills leaves the dialog up, and that paying opens
 * the VIP center where only a VIP result lets the save finish. It also checks that a remote config
 * served by MockWebServer decides which actions need a product and what the dialog says. The
 * dialog is found by its fragment tag after each tap, and toasts and started activities are read
 * from Robolectric's shadows.
 */
package com.draveto.module.smartapp.style.defaultstyle;

import static com.dorvitix.idphoto.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.dorvitix.idphoto.ui.activity.ResultActivity;
import com.draveto.module.remoteconfig.RemoteConfig;
import com.draveto.module.smartapp.base.SmartFragmentActivity;
import com.draveto.module.smartapp.style.defaultstyle.user.data.UserInfo;
import com.draveto.module.smartapp.style.defaultstyle.user.ui.VipCenterFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class PayOrRewardDialogTest {
    /**
     * The activity under test, built afresh for each test in open().
     */
    private ResultActivity a;

    @Before
    public void open() throws Exception {
        resetAppStatics();
        a = result().get();
    }

    private View dialog() {
        DialogFragment f = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(PayOrRewardDialog.TAG);
        // Null both when the fragment was never added and when its dialog is no longer showing, so
        // one assertNull covers either case.
        return f == null || f.getDialog() == null || !f.getDialog().isShowing() ? null : f.getDialog().getWindow().getDecorView();
    }

    private void click(int id) throws Exception {
        // resetAppStatics runs before every tap, as in SettingsAndRateTest's openSettings, whose
        // comment says it gets past the app's click debounce.
        resetAppStatics();
        a.findViewById(id).performClick();
        idle();
    }

    @Test
    public void withoutVipTheDialogAsksAndOnlyAVipResultFromTheVipCenterGrants() throws Exception {
        click(com.dorvitix.idphoto.R.id.save);
        View d = dialog();
        assertNotNull(d);
        assertEquals(a.getString(R.string.smartapp_default_style_pay_or_reward_title), text(d.findViewById(R.id.title)));
        assertEquals(a.getString(R.string.smartapp_default_style_pay_or_reward_message), text(d.findViewById(R.id.message)));
        assertEquals(a.getString(R.string.smartapp_default_style_pay_or_reward_btn_pay), text(d.findViewById(R.id.btn_pay)));
        assertEquals(a.getString(R.string.smartapp_default_style_pay_or_reward_btn_reward), text(d.findViewById(R.id.btn_reward)));

        // No rewarded ad ever fills: the dialog stays and nothing is saved.
        d.findViewById(R.id.btn_reward).performClick();
        idle();
        assertNotNull(dialog());
        assertNull(toast());

        d.findViewById(R.id.btn_pay).performClick();
        Intent vip = shadowOf(a).getNextStartedActivity();
        assertEquals(SmartFragmentActivity.class.getName(), vip.getComponent().getClassName());
        assertEquals(VipCenterFragment.class.getName(), vip.getStringExtra("extra_fragment_class_name"));
        // The VIP center is opened in mode 2 through SmartFragmentActivity's fragment-class extra.
        assertEquals(2, vip.getIntExtra("extra_mode", 0));
        // An OK result that says not VIP leaves the dialog up and saves nothing.
        shadowOf(a).receiveResult(vip, Activity.RESULT_OK, new Intent().putExtra("extra_is_vip", false));
        idle();
        assertNotNull(dialog());

        d.findViewById(R.id.btn_pay).performClick();
        vip = shadowOf(a).getNextStartedActivity();
        shadowOf(a).receiveResult(vip, Activity.RESULT_OK, new Intent().putExtra("extra_is_vip", true));
        waitFor(() -> "保存成功".equals(toast()));
        assertNull(dialog());
        // The VIP result only lets this one save go on; it does not make UserInfo report a VIP.
        assertFalse(UserInfo.isVip(a));
    }

    @Test
    public void remoteConfigDecidesProductsAndDialogTexts() throws Exception {
        MockWebServer server = new MockWebServer();
        // The config gives a product only to ad_reward_share, so saving no longer needs one, and
        // it sets that position's dialog texts.
        server.enqueue(new MockResponse().setBody("{\"pay_config\": {\"product_list\": [{\"position\": \"ad_reward_share\"}]},"
                + "\"request_vip_permission_config\": {\"position_list\": [{\"position\": \"ad_reward_share\", \"pay_or_reward_dialog\":"
                + "{\"title\": \"Unlock @price\", \"message\": \"Pay or watch\", \"button_reward\": \"Watch\", \"button_pay\": \"Pay\", \"warning\": \"Once only\"}}]}}"));
        server.start();
        AtomicInteger code = new AtomicInteger();
        new RemoteConfig(a).update(server.url("/config").toString(), "test", 1, code::set);
        // update reports the HTTP status through the callback; waiting for 200 makes sure the
        // config is in place before the taps.
        waitFor(() -> code.get() == 200);
        server.shutdown();

        // Saving has no product now: it goes on at once.
        click(com.dorvitix.idphoto.R.id.save);
        assertNull(dialog());
        waitFor(() -> "保存成功".equals(toast()));

        // Clears the save's toast so the share step is judged on its own.
        ShadowToast.reset();
        click(com.dorvitix.idphoto.R.id.share);
        View d = dialog();
        // The @price placeholder in the configured title is replaced with nothing here, leaving
        // only the word and its trailing space.
        assertEquals("Unlock ", text(d.findViewById(R.id.title)));
        assertEquals("Pay or watch", text(d.findViewById(R.id.message)));
        assertEquals("Pay", text(d.findViewById(R.id.btn_pay)));
        assertEquals("Watch", text(d.findViewById(R.id.btn_reward)));
        assertEquals("Once only", text(d.findViewById(R.id.warning)));
        assertEquals(View.VISIBLE, d.findViewById(R.id.warning).getVisibility());
        // Showing the dialog starts no activity; sharing waits on the user's choice.
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
