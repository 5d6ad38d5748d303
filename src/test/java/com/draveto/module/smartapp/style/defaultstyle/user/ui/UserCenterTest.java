package com.draveto.module.smartapp.style.defaultstyle.user.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.test.core.app.ApplicationProvider;

import com.draveto.module.smartad.SmartAd;
import com.draveto.module.smartapp.base.AppConfig;
import com.draveto.module.smartapp.base.SmartFragmentActivity;
import com.draveto.module.smartapp.style.defaultstyle.R;
import com.draveto.module.smartapp.style.defaultstyle.user.data.UserInfo;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/** J11: the user center as a user goes through it, against a MockWebServer. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {
    private final Context app = ApplicationProvider.getApplicationContext();
    private MockWebServer server;
    private SmartFragmentActivity activity;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        AppConfig.getAppConfig().userCenterUrl = server.url("/").toString();
        UserInfo.clearAllInfo(app);
        SmartAd.restoreAds(app);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    static SmartFragmentActivity open(Class<? extends Fragment> page, int mode) {
        Intent i = new Intent(ApplicationProvider.getApplicationContext(), SmartFragmentActivity.class)
                .putExtra("extra_fragment_class_name", page.getName()).putExtra("extra_mode", mode);
        SmartFragmentActivity a = Robolectric.buildActivity(SmartFragmentActivity.class, i).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    static Fragment page(FragmentManager fm) {
        for (Fragment f : fm.getFragments()) {
            if (f.isResumed() && f.getView() != null && !(f instanceof UserCenterStartFragment)
                    && !(f instanceof androidx.navigation.fragment.NavHostFragment)) {
                return f;
            }
            Fragment r = page(f.getChildFragmentManager());
            if (r != null) return r;
        }
        return null;
    }

    /** Runs the main looper until the server has seen {@code count} requests and their replies are handled. */
    static void settle(MockWebServer server, int count) throws Exception {
        for (int i = 0; i < 200 && server.getRequestCount() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        for (int i = 0; i < 30; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The message of the newest showing alert, or null. */
    static String message() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            TextView tv = shown.get(i).findViewById(android.R.id.message);
            if (shown.get(i).isShowing() && tv != null && tv.getText().length() > 0) {
                return tv.getText().toString();
            }
        }
        return null;
    }

    static void confirm() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        ((AlertDialog) shown.get(shown.size() - 1)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View v(int id) {
        return page(activity.getSupportFragmentManager()).requireView().findViewById(id);
    }

    private void type(int id, String text) {
        ((TextView) v(id)).setText(text);
    }

    private void click(int id) {
        v(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String ok(String extra) {
        return "{\"status_code\":200,\"desc\":\"ok\"" + extra + "}";
    }

    private void reply(String body) {
        server.enqueue(new MockResponse().setBody(body));
    }

    private String form(RecordedRequest r) {
        return r.getPath() + "?" + r.getBody().readUtf8();
    }

    @Test
    public void newNumberRegistersThenPersonalInfoThenLogout() throws Exception {
        activity = open(UserCenterStartFragment.class, 1);
        assertTrue(page(activity.getSupportFragmentManager()) instanceof UserCenterLoginRegisterFragment);

        click(R.id.btn_next);
        assertEquals(app.getString(R.string.smartapp_default_style_user_center_login_register_error_empty_number), message());
        type(R.id.edit_text_phone, "1380000");
        click(R.id.btn_next);
        assertEquals(app.getString(R.string.smartapp_default_style_user_center_login_register_error_wrong_number), message());
        assertEquals(0, server.getRequestCount());

        // a server refusal shows its text and stays on the phone step
        reply("{\"status_code\":207,\"desc\":\"refused by server\"}");
        type(R.id.edit_text_phone, "13800000000");
        click(R.id.btn_next);
        settle(server, 1);
        assertEquals("refused by server", message());
        assertTrue(page(activity.getSupportFragmentManager()) instanceof UserCenterLoginRegisterFragment);

        reply(ok(",\"register\":0,\"pass\":0"));
        click(R.id.btn_next);
        settle(server, 2);
        server.takeRequest();
        assertTrue(form(server.takeRequest()).contains("pre_check/?package_name=com.dorvitix.idphoto&phone_num=13800000000"));
        assertTrue(page(activity.getSupportFragmentManager()) instanceof UserCenterRegisterFragment);
        assertEquals(View.VISIBLE, v(R.id.verify_code).getVisibility());

        click(R.id.btn_register);
        assertEquals(app.getString(R.string.smartapp_default_style_user_center_register_error_not_agree), message());
        click(R.id.check_privacy);
        click(R.id.btn_register);
        assertEquals(app.getString(R.string.smartapp_default_style_user_center_register_error_empty_password), message());
        type(R.id.edit_text_password, "secret");
        click(R.id.btn_register);
        assertEquals(app.getString(R.string.smartapp_default_style_user_center_register_error_empty_verify_code), message());
        assertEquals(2, server.getRequestCount());

        reply(ok(""));
        click(R.id.btn_get_sms);
        settle(server, 3);
        assertTrue(form(server.takeRequest()).contains("send_sms_verify_code/?package_name=com.dorvitix.idphoto&phone_num=13800000000"));
        assertFalse(v(R.id.btn_get_sms).isEnabled());

        long created = 1700000000L;
        server.enqueue(new MockResponse().addHeader("Set-Cookie", "sessionid=abc; Path=/")
                .setBody(ok(",\"user_id\":7,\"phone_num\":\"13800000000\",\"device_uuid\":\"dev-1\",\"create_ts\":" + created)));
        reply(ok(",\"pay_history\":[],\"now_ts\":" + created));
        type(R.id.et_sms_code, "123456");
        click(R.id.btn_register);
        settle(server, 5);
        String login = form(server.takeRequest());
        // md5("secret")
        assertTrue(login, login.contains("phone_num=13800000000&password=5ebe2294ecd0e0f08eab7690d2a6ee69&device_uuid=&"));
        assertTrue(login, login.endsWith("&verify_code=123456"));
        assertTrue(UserInfo.isLogin(app));

        // mode 1 goes on to personal info, which shows the create date and the phone
        assertTrue(page(activity.getSupportFragmentManager()) instanceof UserCenterPersonalInfoFragment);
        assertEquals(new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(new Date(created * 1000)),
                ((TextView) v(R.id.create_timestamp)).getText().toString());
        assertEquals("13800000000", ((TextView) v(R.id.phone_number)).getText().toString());
        // the session cookie goes back with the user-info query
        assertEquals("sessionid=abc", server.takeRequest().getHeader("Cookie"));

        SmartAd.removeAds(app);
        reply(ok(""));
        click(R.id.btn_logout);
        confirm();
        settle(server, 6);
        assertTrue(server.takeRequest().getPath().endsWith("/logout/"));
        assertTrue(activity.isFinishing());
        assertFalse(UserInfo.isLogin(app));
        assertEquals("", UserInfo.getCookie(app));
        assertTrue(SmartAd.isAdsEnable());
    }

    @Test
    public void knownNumberLogsInWithPasswordThenSmsCodeAndReturnsLogin() throws Exception {
        activity = open(UserCenterStartFragment.class, 2);
        reply(ok(",\"register\":1,\"pass\":1"));
        type(R.id.edit_text_phone, "13900000000");
        click(R.id.btn_next);
        settle(server, 1);
        assertTrue(page(activity.getSupportFragmentManager()) instanceof UserCenterLoginFragment);
        assertEquals(View.GONE, v(R.id.verify_code).getVisibility());
        assertEquals("13900000000", ((TextView) v(R.id.edit_text_phone)).getText().toString());

        click(R.id.btn_login);
        assertEquals(app.getString(R.string.smartapp_default_style_user_center_register_error_empty_password), message());

        // the server asks for an SMS code: the page switches to code entry
        reply("{\"status_code\":422,\"desc\":\"need code\"}");
        type(R.id.edit_text_password, "pw");
        click(R.id.btn_login);
        settle(server, 2);
        assertEquals(View.VISIBLE, v(R.id.verify_code).getVisibility());
        assertEquals(View.GONE, v(R.id.edit_text_password).getVisibility());
        assertFalse(UserInfo.isLogin(app));
        click(R.id.btn_login);
        assertEquals(app.getString(R.string.smartapp_default_style_user_center_register_error_empty_verify_code), message());

        reply(ok(",\"user_id\":8,\"phone_num\":\"13900000000\",\"device_uuid\":\"d\",\"create_ts\":1"));
        type(R.id.et_sms_code, "654321");
        click(R.id.btn_login);
        settle(server, 3);
        assertTrue(UserInfo.isLogin(app));
        assertEquals("13900000000", UserInfo.getPhoneNumber(app));
        // mode 2: back with extra_is_login
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("extra_is_login", false));
    }

    @Test
    public void forgotPasswordResetsThenLoginClosesInModeThree() throws Exception {
        activity = open(UserCenterStartFragment.class, 3);
        reply(ok(",\"register\":1,\"pass\":1"));
        type(R.id.edit_text_phone, "13700000000");
        click(R.id.btn_next);
        settle(server, 1);
        click(R.id.forget_pwd);
        assertTrue(page(activity.getSupportFragmentManager()) instanceof UserCenterResetPasswordFragment);
        assertEquals("13700000000", ((TextView) v(R.id.edit_text_phone)).getText().toString());

        click(R.id.btn_reset_password);
        assertEquals(app.getString(R.string.smartapp_default_style_user_center_register_error_empty_password), message());
        type(R.id.edit_text_password, "newpw");
        click(R.id.btn_reset_password);
        assertEquals(app.getString(R.string.smartapp_default_style_user_center_register_error_empty_verify_code), message());

        reply(ok(""));
        type(R.id.et_sms_code, "111111");
        click(R.id.btn_reset_password);
        settle(server, 2);
        server.takeRequest();
        String reset = form(server.takeRequest());
        assertTrue(reset, reset.startsWith("/api/user/reset_password/?package_name=com.dorvitix.idphoto&phone_num=13700000000&password="));
        assertTrue(reset, reset.endsWith("&verify_code=111111"));
        // back on the login page
        assertTrue(page(activity.getSupportFragmentManager()) instanceof UserCenterLoginFragment);

        reply(ok(",\"user_id\":9,\"phone_num\":\"13700000000\",\"device_uuid\":\"d\",\"create_ts\":1"));
        type(R.id.edit_text_password, "newpw");
        click(R.id.btn_login);
        settle(server, 3);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void personalInfoOffersLoginOn410AndDeletesAccount() throws Exception {
        UserInfo.setLogin(app, true);
        UserInfo.setPhoneNumber(app, "13600000000");
        SmartAd.removeAds(app);
        server.enqueue(new MockResponse().setBody("{\"status_code\":410,\"desc\":\"session expired\"}"));
        activity = open(UserCenterStartFragment.class, 1);
        settle(server, 1);
        assertTrue(page(activity.getSupportFragmentManager()) instanceof UserCenterPersonalInfoFragment);
        assertEquals("13600000000", ((TextView) v(R.id.phone_number)).getText().toString());

        // the 410 reply offers login: it ends the local session and opens the user center
        assertEquals("session expired", message());
        confirm();
        assertFalse(UserInfo.isLogin(app));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserCenterStartFragment.class.getName(), started.getStringExtra("extra_fragment_class_name"));
        assertEquals(3, started.getIntExtra("extra_mode", 0));

        // a failing delete keeps the page; a successful one ends the session and turns ads back on
        server.enqueue(new MockResponse().setResponseCode(500));
        click(R.id.delete_user_container);
        confirm();
        settle(server, 2);
        assertEquals(app.getString(R.string.smartapp_default_style_network_error_connect_failed), message());
        assertFalse(activity.isFinishing());
        assertFalse(SmartAd.isAdsEnable());

        reply(ok(""));
        click(R.id.delete_user_container);
        confirm();
        settle(server, 3);
        server.takeRequest(1, TimeUnit.SECONDS);
        server.takeRequest(1, TimeUnit.SECONDS);
        assertTrue(server.takeRequest().getPath().endsWith("/delete/"));
        assertTrue(activity.isFinishing());
        assertEquals("", UserInfo.getPhoneNumber(app));
        assertTrue(SmartAd.isAdsEnable());
    }
}
