/*
 * Drives the user center screens under Robolectric the way a user would. Each test opens the start
 * page in a mode, fills fields and clicks buttons by view id, and queues JSON replies on the
 * MockWebServer, which the app reaches through AppConfig's userCenterUrl. page() finds the resumed
 * fragment inside the navigation host, so v, type and click act on whichever page is showing at
 * that moment. Replies must be queued before the click that sends the request, because
 * MockWebServer answers in queue order. takeRequest then returns the recorded requests in the
 * order they arrived.
 */
package com.draveto.module.smartapp.style.defaultstyle.user.ui;

import static com.dorvitix.idphoto.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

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

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/** The user center as a user goes through it, against a MockWebServer. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {
    private final Context app = ApplicationProvider.getApplicationContext();
    /**
     * As a JUnit rule the server is started before each test and shut down after it, so every test
     * begins with an empty queue and a request count of zero.
     */
    @Rule
    public final MockWebServer server = new MockWebServer();
    /**
     * Each test assigns this before it uses any helper, because page() reads its fragment manager.
     */
    private SmartFragmentActivity activity;

    @Before
    public void setUp() {
        // Set before any page opens, so every request of the test goes to this server's root.
        AppConfig.getAppConfig().userCenterUrl = server.url("/").toString();
        UserInfo.clearAllInfo(app);
        // Ads start on, so a later isAdsEnable() true shows that logout or delete turned them back
        // on after the test's removeAds.
        SmartAd.restoreAds(app);
    }

    /**
     * Depth-first search of nested fragment managers for the first resumed fragment with a view,
     * skipping the start fragment and the NavHostFragment, which only hold the page. For example:
     * start fragment (skipped), then its children, then the NavHostFragment (skipped), then its
     * child, e.g. UserCenterLoginRegisterFragment, which is returned.
     */
    private static Fragment page(FragmentManager fm) {
        for (Fragment f : fm.getFragments()) {
            if (f.isResumed() && f.getView() != null && !(f instanceof UserCenterStartFragment)
                    && !(f instanceof androidx.navigation.fragment.NavHostFragment)) {
                return f;
            }
            // Skipped or non-resumed fragments are still searched, because the page sits in their
            // child manager.
            Fragment r = page(f.getChildFragmentManager());
            if (r != null) return r;
        }
        // With nothing resumed this returns null, and v() then throws a NullPointerException from
        // requireView.
        return null;
    }

    /**
     * The lookup runs again on every call, so after a navigation it finds the new page's view
     * rather than one from the old page.
     */
    private View v(int id) {
        return page().requireView().findViewById(id);
    }

    /**
     * Sets the text only; nothing is validated or sent until a later click.
     */
    private void type(int id, String text) {
        ((TextView) v(id)).setText(text);
    }

    private void click(int id) {
        v(id).performClick();
        // The test asserts right after click(), so idle() runs first to let work posted by the
        // click take place.
        idle();
    }

    private Fragment page() {
        return page(activity.getSupportFragmentManager());
    }

    /**
     * One 200 reply with this body; each request the app sends uses up one queued reply, oldest
     * first.
     */
    private void reply(String body) {
        server.enqueue(new MockResponse().setBody(body));
    }

    /**
     * Joins the path and the form body with "?" so one contains() can check both, e.g.
     * "pre_check/?package_name=com.dorvitix.idphoto&phone_num=13800000000".
     */
    private String form(RecordedRequest r) {
        return r.getPath() + "?" + r.getBody().readUtf8();
    }

    @Test
    public void newNumberRegistersThenPersonalInfoThenLogout() throws Exception {
        activity = open(UserCenterStartFragment.class, 1);
        assertTrue(page() instanceof UserCenterLoginRegisterFragment);

        // An empty number and then a seven-digit one are both rejected on the page. A request
        // count of zero proves that neither check reached the server.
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
        waitFor(() -> "refused by server".equals(message()));
        assertTrue(page() instanceof UserCenterLoginRegisterFragment);

        // register 0 marks an unknown number, so the flow moves on to the register page.
        reply(ok(",\"register\":0,\"pass\":0"));
        click(R.id.btn_next);
        waitFor(() -> page() instanceof UserCenterRegisterFragment);
        // Discards the refused pre-check from above, so that the next takeRequest returns the one
        // that succeeded.
        server.takeRequest();
        assertTrue(form(server.takeRequest()).contains("pre_check/?package_name=com.dorvitix.idphoto&phone_num=13800000000"));
        assertEquals(View.VISIBLE, v(R.id.verify_code).getVisibility());

        // The register button checks privacy agreement, then password, then SMS code, in that
        // order. The count stays at the two pre-checks, so none of these failures sent anything.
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
        // A successful SMS send disables the button.
        waitFor(() -> !v(R.id.btn_get_sms).isEnabled());
        assertTrue(form(server.takeRequest()).contains("send_sms_verify_code/?package_name=com.dorvitix.idphoto&phone_num=13800000000"));

        long created = 1700000000L;
        // Two replies in order: the first answers the register request and sets the session
        // cookie, the second answers the user-info query that the personal info page makes.
        server.enqueue(new MockResponse().addHeader("Set-Cookie", "sessionid=abc; Path=/")
                .setBody(ok(",\"user_id\":7,\"phone_num\":\"13800000000\",\"device_uuid\":\"dev-1\",\"create_ts\":" + created)));
        reply(ok(",\"pay_history\":[],\"now_ts\":" + created));
        type(R.id.et_sms_code, "123456");
        click(R.id.btn_register);
        waitFor(() -> page() instanceof UserCenterPersonalInfoFragment);
        // The SMS request was taken already, so this is the register/login request.
        String login = form(server.takeRequest());
        // md5("secret")
        assertTrue(login, login.contains("phone_num=13800000000&password=5eb65d433a752f20d1da4eb86c784c8a&device_uuid=&"));
        assertTrue(login, login.endsWith("&verify_code=123456"));
        assertTrue(UserInfo.isLogin(app));

        // mode 1 goes on to personal info, which shows the create date and the phone
        assertEquals(new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(new Date(created * 1000)),
                text(v(R.id.create_timestamp)));
        assertEquals("13800000000", text(v(R.id.phone_number)));
        // the session cookie goes back with the user-info query
        assertEquals("sessionid=abc", server.takeRequest().getHeader("Cookie"));

        // Ads are turned off here so the final assertion shows that logout turned them on again.
        SmartAd.removeAds(app);
        reply(ok(""));
        click(R.id.btn_logout);
        // Logout asks for confirmation before the request goes out.
        confirm();
        waitFor(activity::isFinishing);
        assertTrue(server.takeRequest().getPath().endsWith("/logout/"));
        assertFalse(UserInfo.isLogin(app));
        assertEquals("", UserInfo.getCookie(app));
        assertTrue(SmartAd.isAdsEnable());
    }

    @Test
    public void knownNumberLogsInWithPasswordThenSmsCodeAndReturnsLogin() throws Exception {
        // Mode 2 returns a result to the caller instead of moving on to personal info.
        activity = open(UserCenterStartFragment.class, 2);
        // register 1 with pass 1 leads to the password login page, with the code field hidden and
        // the phone carried over.
        reply(ok(",\"register\":1,\"pass\":1"));
        type(R.id.edit_text_phone, "13900000000");
        click(R.id.btn_next);
        waitFor(() -> page() instanceof UserCenterLoginFragment);
        assertEquals(View.GONE, v(R.id.verify_code).getVisibility());
        assertEquals("13900000000", text(v(R.id.edit_text_phone)));

        click(R.id.btn_login);
        assertEquals(app.getString(R.string.smartapp_default_style_user_center_register_error_empty_password), message());

        // the server asks for an SMS code: the page switches to code entry
        reply("{\"status_code\":422,\"desc\":\"need code\"}");
        type(R.id.edit_text_password, "pw");
        click(R.id.btn_login);
        waitFor(() -> v(R.id.verify_code).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, v(R.id.edit_text_password).getVisibility());
        // The 422 reply changes the page's input mode but does not log the user in.
        assertFalse(UserInfo.isLogin(app));
        click(R.id.btn_login);
        assertEquals(app.getString(R.string.smartapp_default_style_user_center_register_error_empty_verify_code), message());

        reply(ok(",\"user_id\":8,\"phone_num\":\"13900000000\",\"device_uuid\":\"d\",\"create_ts\":1"));
        type(R.id.et_sms_code, "654321");
        click(R.id.btn_login);
        waitFor(activity::isFinishing);
        assertTrue(UserInfo.isLogin(app));
        assertEquals("13900000000", UserInfo.getPhoneNumber(app));
        // mode 2: back with extra_is_login
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("extra_is_login", false));
    }

    @Test
    public void preCheckWithoutPassLogsInBySmsCodeOnly() throws Exception {
        activity = open(UserCenterStartFragment.class, 3);
        // pass 0 opens the login page in code-only mode: the password field is hidden and the code
        // field is shown.
        reply(ok(",\"register\":1,\"pass\":0"));
        type(R.id.edit_text_phone, "13500000000");
        click(R.id.btn_next);
        waitFor(() -> page() instanceof UserCenterLoginFragment);
        assertEquals(View.GONE, v(R.id.edit_text_password).getVisibility());
        assertEquals(View.VISIBLE, v(R.id.verify_code).getVisibility());
        click(R.id.btn_login);
        assertEquals(app.getString(R.string.smartapp_default_style_user_center_register_error_empty_verify_code), message());

        reply(ok(",\"user_id\":5,\"phone_num\":\"13500000000\",\"device_uuid\":\"d\",\"create_ts\":1"));
        type(R.id.et_sms_code, "222333");
        click(R.id.btn_login);
        waitFor(activity::isFinishing);
        // The first recorded request is the pre-check.
        server.takeRequest();
        String login = form(server.takeRequest());
        assertTrue(login, login.startsWith("/api/user/login/?package_name=com.dorvitix.idphoto&phone_num=13500000000&"));
        assertTrue(login, login.endsWith("&verify_code=222333"));
        assertTrue(UserInfo.isLogin(app));
    }

    @Test
    public void forgotPasswordResetsThenLoginClosesInModeThree() throws Exception {
        // A controller is kept so the activity can be recreated partway through the test.
        ActivityController<SmartFragmentActivity> controller = openController(pageIntent(UserCenterStartFragment.class, 3));
        activity = controller.get();
        reply(ok(",\"register\":1,\"pass\":1"));
        type(R.id.edit_text_phone, "13700000000");
        click(R.id.btn_next);
        waitFor(() -> page() instanceof UserCenterLoginFragment);
        // forget_pwd opens the reset page and passes the phone number along.
        click(R.id.forget_pwd);
        assertTrue(page() instanceof UserCenterResetPasswordFragment);
        assertEquals("13700000000", text(v(R.id.edit_text_phone)));

        click(R.id.btn_reset_password);
        assertEquals(app.getString(R.string.smartapp_default_style_user_center_register_error_empty_password), message());
        type(R.id.edit_text_password, "newpw");
        click(R.id.btn_reset_password);
        assertEquals(app.getString(R.string.smartapp_default_style_user_center_register_error_empty_verify_code), message());

        // the phone turns while the reset runs: the reply finds that page gone, the new one is free
        server.enqueue(new MockResponse().setBody(ok("")).setBodyDelay(300, TimeUnit.MILLISECONDS));
        type(R.id.et_sms_code, "111111");
        click(R.id.btn_reset_password);
        // The old activity is destroyed, so the field is reassigned and the helpers search the new
        // instance.
        activity = controller.recreate().get();
        letLateReplyIn();
        assertTrue(page() instanceof UserCenterResetPasswordFragment);
        // The late reply leaves no loading dialog showing on the new page.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        reply(ok(""));
        click(R.id.btn_reset_password);
        // back on the login page
        waitFor(() -> page() instanceof UserCenterLoginFragment);
        // Discards the pre-check; the next request is the reset sent before the recreate, which
        // still carries code 111111.
        server.takeRequest();
        String reset = form(server.takeRequest());
        assertTrue(reset, reset.startsWith("/api/user/reset_password/?package_name=com.dorvitix.idphoto&phone_num=13700000000&password="));
        assertTrue(reset, reset.endsWith("&verify_code=111111"));

        reply(ok(",\"user_id\":9,\"phone_num\":\"13700000000\",\"device_uuid\":\"d\",\"create_ts\":1"));
        type(R.id.edit_text_password, "newpw");
        click(R.id.btn_login);
        waitFor(activity::isFinishing);
        // Mode 3 finishes after login without setting a result, so the code stays RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void personalInfoOffersLoginOn410AndDeletesAccount() throws Exception {
        // Login state is written straight to UserInfo, so mode 1 opens personal info at once.
        UserInfo.setLogin(app, true);
        UserInfo.setPhoneNumber(app, "13600000000");
        SmartAd.removeAds(app);
        // Queued before opening, because personal info queries the user info as it opens.
        server.enqueue(new MockResponse().setBody("{\"status_code\":410,\"desc\":\"session expired\"}"));
        activity = open(UserCenterStartFragment.class, 1);
        assertTrue(page() instanceof UserCenterPersonalInfoFragment);
        assertEquals("13600000000", text(v(R.id.phone_number)));

        // the 410 reply offers login: it ends the local session and opens the user center
        waitFor(() -> "session expired".equals(message()));
        confirm();
        assertFalse(UserInfo.isLogin(app));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserCenterStartFragment.class.getName(), started.getStringExtra("extra_fragment_class_name"));
        // The user center is reopened in mode 3.
        assertEquals(3, started.getIntExtra("extra_mode", 0));

        // a failing delete keeps the page; a successful one ends the session and turns ads back on
        server.enqueue(new MockResponse().setResponseCode(500));
        click(R.id.delete_user_container);
        confirm();
        waitFor(() -> app.getString(R.string.smartapp_default_style_network_error_connect_failed).equals(message()));
        assertFalse(activity.isFinishing());
        assertFalse(SmartAd.isAdsEnable());

        reply(ok(""));
        click(R.id.delete_user_container);
        confirm();
        waitFor(activity::isFinishing);
        // Skips the 410 user-info query and the failed delete, each wait lasting at most one
        // second.
        server.takeRequest(1, TimeUnit.SECONDS);
        server.takeRequest(1, TimeUnit.SECONDS);
        assertTrue(server.takeRequest().getPath().endsWith("/delete/"));
        assertEquals("", UserInfo.getPhoneNumber(app));
        assertTrue(SmartAd.isAdsEnable());
    }
}
