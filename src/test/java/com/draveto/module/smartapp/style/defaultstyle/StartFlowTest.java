/*
 * Runs IndexActivity with the app config's remote config and user center URLs pointed at a
 * MockWebServer, so each test decides the answers by the responses it enqueues. Responses are
 * served in the order they were enqueued. The remote config fetch comes first, followed by the
 * user info query when one is made. Each test then follows the start flow up to the MainActivity
 * start, checking stored approval, ads state, logged failures and dialogs along the way.
 */
package com.draveto.module.smartapp.style.defaultstyle;

import static com.dorvitix.idphoto.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.test.core.app.ApplicationProvider;

import com.dorvitix.idphoto.pref.SmartPref;
import com.dorvitix.idphoto.ui.activity.IndexActivity;
import com.dorvitix.idphoto.ui.activity.MainActivity;
import com.draveto.module.remoteconfig.RemoteConfig;
import com.draveto.module.smartad.SmartAd;
import com.draveto.module.smartapp.base.AppConfig;
import com.draveto.module.smartapp.style.defaultstyle.user.data.UserInfo;
import com.draveto.module.smartapp.style.defaultstyle.user.data.VipConfig;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The start flow from the launcher through privacy policy and start loading to MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {
    private final Application app = ApplicationProvider.getApplicationContext();
    /**
     * As a JUnit rule the server is started before each test and shut down after it.
     */
    @Rule
    public final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() {
        // AppConfig is one shared object, so its URLs are pointed at this test's server before
        // every test: remote config goes to /remote_config and user center calls to the server
        // root.
        AppConfig.getAppConfig().remoteConfigUrl = server.url("/remote_config").toString();
        AppConfig.getAppConfig().userCenterUrl = server.url("/").toString();
        ShadowDialog.reset();
    }

    private IndexActivity start() {
        IndexActivity activity = Robolectric.buildActivity(IndexActivity.class).setup().get();
        // Idling lets the launch run its posted work, so the privacy dialog or the loading step
        // has begun when this returns.
        idle();
        return activity;
    }

    /** Runs the UI thread until the start flow opens an activity (the HTTP answers come from other threads). */
    private void assertOpensMain() throws Exception {
        // peek leaves the intent in place for the get below, which consumes it, so later
        // getNextStartedActivity checks only see starts that come after.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void firstStartAgreesAndOpensMainWithRemoteConfig_secondStartSkipsDialog() throws Exception {
        String vipConfig = "{\"vip_list\":[{\"id\":\"w\",\"name\":\"Week\",\"description\":\"d\",\"price\":3,\"days\":7}]}";
        server.enqueue(new MockResponse().setBody("{\"vip_config\":" + vipConfig + "}"));
        // Ads start removed so that the isAdsEnable check below shows the start flow turned them
        // back on.
        SmartAd.removeAds(app);

        IndexActivity index = start();
        String appName = app.getString(R.string.app_name);
        assertEquals(appName, text(index.findViewById(R.id.name)));
        assertNotNull(((ImageView) index.findViewById(R.id.icon)).getDrawable());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String policy = text(dialog.findViewById(android.R.id.message));
        // The policy text starts with the app name filled in for its placeholder.
        assertTrue(policy, policy.startsWith(appName) && !policy.contains("@app_name"));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(SmartPref.getBoolean(app, "privacy_policy_approved", false));
        assertOpensMain();
        assertTrue(index.isFinishing());

        // The one recorded request is the remote config fetch, which carries the channel and the
        // version code 1 as query parameters.
        RecordedRequest request = server.takeRequest();
        assertEquals("/remote_config", request.getRequestUrl().encodedPath());
        assertEquals(AppConfig.getAppConfig().channelName, request.getRequestUrl().queryParameter("channel"));
        assertEquals("1", request.getRequestUrl().queryParameter("version_code"));
        assertTrue(RemoteConfig.hasParam(app, "vip_config"));
        // The answer had no rate_config, so none is stored.
        assertFalse(RemoteConfig.hasParam(app, "rate_config"));
        VipConfig plans = new VipConfig(app);
        assertEquals(1, plans.vipList.size());
        assertEquals("Week", plans.vipList.get(0).name);
        // no VIP and ads_enabled unset: ads are on again
        assertTrue(SmartAd.isAdsEnable());

        // a later start goes straight to loading
        ShadowDialog.reset();
        // Approval is stored by now, so the second start shows no dialog and only fetches the
        // config, answered here with an empty object.
        server.enqueue(new MockResponse().setBody("{}"));
        start();
        assertNull(ShadowDialog.getLatestDialog());
        assertOpensMain();
    }

    @Test
    public void leavingWhileLoadingDropsThatRun_comingBackOpensMainOnce_backPressEndsQuietly() throws Exception {
        SmartPref.setBoolean(app, "privacy_policy_approved", true);
        // The first fetch answers late, so the pause and resume below happen while it is still
        // loading.
        server.enqueue(new MockResponse().setBody("{}").setBodyDelay(300, TimeUnit.MILLISECONDS));
        server.enqueue(new MockResponse().setBody("{}"));
        ActivityController<IndexActivity> index = Robolectric.buildActivity(IndexActivity.class).setup();
        index.pause().resume();
        assertOpensMain();
        letLateReplyIn();
        // The late answer of the run dropped on pause starts nothing, so MainActivity opened only
        // once.
        assertNull(shadowOf(app).getNextStartedActivity());

        server.enqueue(new MockResponse().setBody("{}").setBodyDelay(300, TimeUnit.MILLISECONDS));
        index = Robolectric.buildActivity(IndexActivity.class).setup();
        // Back is pressed during loading, then the activity is torn down before its delayed answer
        // arrives.
        index.get().onBackPressed();
        index.pause().stop().destroy();
        letLateReplyIn();
        // Two requests came from the first activity's paused and resumed runs and one from the
        // second, and nothing was started.
        assertEquals(3, server.getRequestCount());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void declineClosesAndStoresNothing() throws Exception {
        IndexActivity index = start();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(index.isFinishing());
        assertFalse(SmartPref.getBoolean(app, "privacy_policy_approved", false));
        // Declining also makes no request to the server.
        assertEquals(0, server.getRequestCount());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void missingRemoteConfigIsReportedAndGoesOn_adsPreferenceOffRemovesAds() throws Exception {
        SmartPref.setBoolean(app, "privacy_policy_approved", true);
        SmartPref.setBoolean(app, "ads_enabled", false);
        // The config fetch gets a 404; the flow still reaches MainActivity and logs the failure
        // under the MonitorHelper tag.
        server.enqueue(new MockResponse().setResponseCode(404));
        // Clearing the log first means only this start's entries are counted.
        ShadowLog.clear();
        start();
        assertOpensMain();
        assertFalse(ShadowLog.getLogsForTag("MonitorHelper").isEmpty());
        // The stored ads_enabled value of false turns ads off.
        assertFalse(SmartAd.isAdsEnable());
    }

    @Test
    public void noServerShowsNetworkDialogWhoseCancelGoesOn() throws Exception {
        SmartPref.setBoolean(app, "privacy_policy_approved", true);
        // With the server shut down the connection fails, and the flow stops on a network error
        // dialog instead of opening MainActivity.
        server.shutdown();
        start();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.smartapp_default_style_network_error_connect_failed),
                text(dialog.findViewById(android.R.id.message)));
        assertNull(shadowOf(app).getNextStartedActivity());
        // Its negative button goes on to MainActivity anyway.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertOpensMain();
    }

    @Test
    public void userInfoIsQueriedWhenStaleAndVipTurnsAdsOff() throws Exception {
        SmartPref.setBoolean(app, "privacy_policy_approved", true);
        // a stored purchase with no server-time anchor: UserInfo asks for a fresh query
        app.getSharedPreferences(UserInfo.PREF_NAME, 0).edit().putLong(UserInfo.KEY_EXPIRE_TIME, 1000L).commit();
        assertTrue(UserInfo.needFetchNewServerTime(app));
        long now = System.currentTimeMillis() / 1000;
        server.enqueue(new MockResponse().setBody("{}"));
        // The first answer serves the remote config; the second answers the user info query, whose
        // 30 days bought a minute before the server time make the user a VIP.
        server.enqueue(new MockResponse().setBody("{\"status_code\":200,\"now_ts\":" + now
                + ",\"pay_history\":[{\"buy_ts\":" + (now - 60) + ",\"recharge_days\":30}]}"));
        start();
        assertOpensMain();
        // Skips the remote config request to reach the user info query.
        server.takeRequest();
        assertEquals("/api/user/query_user_bl_pay_info/", server.takeRequest().getPath());
        assertTrue(UserInfo.isVip(app));
        assertFalse(SmartAd.isAdsEnable());
    }
}
