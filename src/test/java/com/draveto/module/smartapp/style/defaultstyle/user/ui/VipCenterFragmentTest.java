/*
 * Tests the VIP center page and the path of WeChat's pay reply under Robolectric. Each test opens
 * VipCenterFragment through openController in a mode and keeps the controller to drive lifecycle
 * steps. Views are read from the fragment itself. Login is set directly in UserInfo. When logged
 * in, the page queries user info at the MockWebServer named by userCenterUrl, so tests queue that
 * reply before opening. loaded() tells when those queries are answered, and confirmDialog() finds
 * the pay-confirm dialog if it is showing.
 */
package com.draveto.module.smartapp.style.defaultstyle.user.ui;

import static com.dorvitix.idphoto.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Checkable;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.dorvitix.idphoto.wxapi.WXPayEntryActivity;
import com.draveto.module.smartapp.base.AppConfig;
import com.draveto.module.smartapp.base.SmartFragmentActivity;
import com.draveto.module.smartapp.style.defaultstyle.R;
import com.draveto.module.smartapp.style.defaultstyle.user.data.UserInfo;
import com.draveto.module.smartapp.style.defaultstyle.user.data.VipConfig;
import com.draveto.module.smartapp.style.defaultstyle.user.data.VipItem;
import com.tencent.mm.opensdk.modelpay.PayResp;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** The VIP center and WeChat's pay reply, against a MockWebServer. */
@RunWith(RobolectricTestRunner.class)
public class VipCenterFragmentTest {
    private final Context app = ApplicationProvider.getApplicationContext();
    @Rule
    public final MockWebServer server = new MockWebServer();
    /**
     * Kept so tests can pause, stop, restart and save the activity's state.
     */
    private ActivityController<SmartFragmentActivity> controller;
    private SmartFragmentActivity activity;
    private VipCenterFragment center;

    @Before
    public void setUp() {
        AppConfig.getAppConfig().userCenterUrl = server.url("/").toString();
        UserInfo.clearAllInfo(app);
    }

    private void openCenter(int mode) {
        controller = openController(pageIntent(VipCenterFragment.class, mode));
        activity = controller.get();
        // Takes the activity's first fragment as the VIP page; its views are then read through
        // center.
        center = (VipCenterFragment) activity.getSupportFragmentManager().getFragments().get(0);
    }

    private View v(int id) {
        return center.requireView().findViewById(id);
    }

    /**
     * Only the flag and the phone number are stored: no cookie is set and no request is made.
     */
    private void login() {
        UserInfo.setLogin(app, true);
        UserInfo.setPhoneNumber(app, "13800000000");
    }

    /**
     * One purchase at nowTs lasting the given days. For example, history(now, 30) puts VIP expiry
     * at now + 30 × 86400 seconds.
     */
    private static String history(long nowTs, int days) {
        return ok(",\"now_ts\":" + nowTs + ",\"pay_history\":[{\"buy_ts\":" + nowTs + ",\"recharge_days\":" + days + "}]");
    }

    /** True while no user-info query of the page waits for its answer (each shows a loading dialog). */
    private boolean loaded() {
        return center.getChildFragmentManager().findFragmentByTag("DefaultStyleLoadingDialog") == null;
    }

    private View confirmDialog() {
        // Idles first so that a dialog shown through a pending transaction is already in the
        // manager.
        idle();
        DialogFragment d = (DialogFragment) center.getChildFragmentManager().findFragmentByTag("payConfirmDialog");
        // Returns null when the dialog is absent, has no Dialog, or is no longer showing, so
        // assertNull also covers a dismissed dialog.
        return d == null || d.getDialog() == null || !d.getDialog().isShowing() ? null : d.requireView();
    }

    @Test
    public void planAsksLoginFirstThenAlipayAndWechatGoOutButUserStaysNonVip() throws Exception {
        openCenter(2);
        // Logged out, opening the page sends no request.
        assertEquals(0, server.getRequestCount());
        assertEquals(app.getString(R.string.smartapp_default_style_vip_center_phone_number_empty),
                text(v(R.id.phone_number)));

        // the plans of vip_config.json
        List<VipItem> plans = new VipConfig(app).vipList;
        RecyclerView list = (RecyclerView) v(R.id.vip_list);
        assertEquals(plans.size(), list.getAdapter().getItemCount());
        // The first plan row is used for both the display checks and the click.
        View first = list.getChildAt(0);
        assertEquals(plans.get(0).name, text(first.findViewById(R.id.tv_name)));
        assertEquals("\u00A5" + plans.get(0).price, text(first.findViewById(R.id.tv_price)));

        // not logged in: choosing a plan opens the login first
        first.performClick();
        idle();
        assertNull(confirmDialog());
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(UserCenterStartFragment.class.getName(), login.intent.getStringExtra("extra_fragment_class_name"));
        assertEquals(2, login.intent.getIntExtra("extra_mode", 0));
        login();
        // The test logs in directly, then feeds back RESULT_OK with extra_is_login, and the page
        // then shows the confirm dialog.
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, new Intent().putExtra("extra_is_login", true));

        // then the pay-confirm dialog: WeChat offered (pay_config.json allows it) and chosen by default
        View dialog = confirmDialog();
        assertNotNull(dialog);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.wechat_pay).getVisibility());
        assertTrue(((Checkable) dialog.findViewById(R.id.cb_wechat_pay)).isChecked());

        // Alipay: the order goes to the server, then to PayTask.payV2 (no Alipay app: not paid).
        // payV2 refuses calls within 3 s of elapsedRealtime 0 (resultStatus 5000) and only then stays
        // off Alipay's servers: the test clock must stay below that.
        assertTrue(SystemClock.elapsedRealtime() < 3000);
        server.enqueue(new MockResponse().setBody(ok(",\"pay_url\":\"app_id=1&biz_content=x&sign=y\"")));
        dialog.findViewById(R.id.alipay).performClick();
        dialog.findViewById(R.id.btn_yes).performClick();
        waitFor(() -> message() != null);
        assertTrue(SystemClock.elapsedRealtime() < 3000);
        // The first recorded request is the Alipay order. For a 30-day plan it reads
        // recharge_type=days30 and recharge_days=30. The name is matched with ".*".
        String order = server.takeRequest().getBody().readUtf8();
        assertTrue(order, order.matches("package_name=com.dorvitix.idphoto&recharge_type=days" + plans.get(0).days
                + "&recharge_name=.*&recharge_days=" + plans.get(0).days + "&recharge_price=" + plans.get(0).price));
        // Dismisses the message shown after the Alipay attempt.
        confirm();

        // WeChat: the order goes to the server, then to the WeChat SDK, which has no app to send to
        server.enqueue(new MockResponse().setBody(ok(",\"appid\":\"wx1\",\"partnerid\":\"p\",\"prepayid\":\"pp\","
                + "\"noncestr\":\"n\",\"package\":\"Sign=WXPay\",\"timestamp\":1,\"sign\":\"s\"")));
        // No pay method is picked this time, and the request path below shows WeChat was used.
        v(R.id.btn_pay).performClick();
        confirmDialog().findViewById(R.id.btn_yes).performClick();
        waitFor(() -> "sendReq failed".equals(message()));
        assertTrue(server.takeRequest().getPath().endsWith("/app_bl_wechat_choose_recharge_type/"));

        // the billing never answers paid: no VIP, nothing returned, the page stays
        assertEquals(2, server.getRequestCount());
        assertFalse(UserInfo.isVip(app));
        assertFalse(activity.isFinishing());
        assertEquals(View.GONE, v(R.id.vip_date).getVisibility());
    }

    @Test
    public void remoteConfigChoosesPlansAndTurnsWechatOff() throws Exception {
        // Written with commit() before the page opens, so the page reads these configs instead of
        // the bundled JSON files.
        app.getSharedPreferences("remote_config", 0).edit()
                .putString("vip_config", "{\"vip_list\":[{\"id\":\"a\",\"name\":\"Only plan\",\"description\":\"d\",\"price\":3.5,\"days\":7}]}")
                .putString("pay_config", "{\"product_list\":[],\"support_wechat_pay\":false}").commit();
        login();
        // Logged in, the page queries user info as it opens, so its reply is queued first.
        server.enqueue(new MockResponse().setBody(ok(",\"now_ts\":1,\"pay_history\":[]")));
        openCenter(1);
        waitFor(this::loaded);
        RecyclerView list = (RecyclerView) v(R.id.vip_list);
        assertEquals(1, list.getAdapter().getItemCount());
        list.getChildAt(0).performClick();
        View dialog = confirmDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.wechat_pay).getVisibility());
        // With WeChat off, Alipay is the default choice.
        assertTrue(((Checkable) dialog.findViewById(R.id.cb_alipay)).isChecked());
        // The plan price 3.5 appears in the dialog message as "3.5".
        assertEquals(app.getString(R.string.smartapp_default_style_vip_center_pay_confirm_dialog_message, "3.5"),
                text(dialog.findViewById(R.id.message)));
        dialog.findViewById(R.id.btn_close).performClick();
        assertNull(confirmDialog());
    }

    @Test
    public void vipShowsPhoneAndDateAndOpensContractAndAccount() throws Exception {
        login();
        // Kept in seconds to match now_ts and buy_ts.
        long now = System.currentTimeMillis() / 1000;
        server.enqueue(new MockResponse().setBody(history(now, 30)));
        openCenter(1);
        waitFor(this::loaded);
        assertTrue(server.takeRequest().getPath().endsWith("/query_user_bl_pay_info/"));
        assertEquals(app.getString(R.string.smartapp_default_style_vip_center_phone_number, "13800000000"),
                text(v(R.id.phone_number)));
        // Expiry is purchase time plus days in seconds, multiplied by 1000 for Date: now + 2592000
        // for 30 days.
        String date = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(new Date((now + 30 * 86400L) * 1000));
        assertEquals(View.VISIBLE, v(R.id.vip_date).getVisibility());
        assertEquals(app.getString(R.string.smartapp_default_style_vip_center_vip_date, date),
                text(v(R.id.vip_date)));
        assertFalse(activity.isFinishing());

        v(R.id.vip_contract).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getStringExtra("extra_html_text").length() > 0);
        // The avatar opens the account screen in mode 3.
        v(R.id.avatar).performClick();
        Intent account = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserCenterStartFragment.class.getName(), account.getStringExtra("extra_fragment_class_name"));
        assertEquals(3, account.getIntExtra("extra_mode", 0));

        // logged out there (what logout does): back on the page, the header says so
        controller.pause().stop();
        UserInfo.clearAllInfo(app);
        controller.restart().start().resume();
        idle();
        assertEquals(app.getString(R.string.smartapp_default_style_vip_center_phone_number_empty),
                text(v(R.id.phone_number)));
        assertEquals(View.GONE, v(R.id.vip_date).getVisibility());
    }

    @Test
    public void wechatPayReplyMakesStoppedCenterPollAndReturnVip() throws Exception {
        login();
        long now = System.currentTimeMillis() / 1000;
        // Answers the query made when the page opens, with no purchases, so the user is not yet
        // VIP.
        server.enqueue(new MockResponse().setBody(ok(",\"now_ts\":" + now + ",\"pay_history\":[]")));
        openCenter(2);
        waitFor(this::loaded);
        assertFalse(activity.isFinishing());
        // WeChat comes to the front: the center stops and saves its state
        controller.pause().stop().saveInstanceState(new Bundle());

        // a cancelled payment sends nothing
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, wechatReply(-2)).setup().get().isFinishing());
        waitFor(this::loaded);
        assertEquals(1, server.getRequestCount());

        // a successful one: the center polls the user info, up to 4 times a second apart, and returns the new VIP
        for (int i = 0; i < 3; i++) {
            // Three non-VIP answers, then a VIP one, so the center polls four times before it
            // returns.
            server.enqueue(new MockResponse().setBody(ok(",\"now_ts\":" + now + ",\"pay_history\":[]")));
        }
        server.enqueue(new MockResponse().setBody(history(now, 30)));
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, wechatReply(0)).setup().get().isFinishing());
        waitFor(() -> {
            pause();
            return activity.isFinishing();
        });
        // Five requests: the opening query plus four polls.
        assertEquals(5, server.getRequestCount());
        assertTrue(UserInfo.isVip(app));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("extra_is_vip", false));
    }

    /** The intent WeChat starts the app's wxapi.WXPayEntryActivity with after a payment. */
    private Intent wechatReply(int errCode) {
        // errCode 0 is the successful reply and -2 the cancelled one.
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle extras = new Bundle();
        // The PayResp is written into the extras, so the entry activity reads it back from the
        // intent.
        resp.toBundle(extras);
        String content = "weixin://sendresp";
        // The checksum is computed from the same content, SDK version 1 and package name that are
        // put in the extras above.
        return new Intent(app, WXPayEntryActivity.class).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", 1)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, 1, "com.tencent.mm"));
    }
}
