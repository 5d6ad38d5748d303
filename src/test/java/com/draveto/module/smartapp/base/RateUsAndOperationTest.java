/*
 * Drives RateUs.trigger with rate conditions written as JSON into the remote_config preferences.
 * It then backdates the stored first-trigger time to test the interval. Finally it checks the
 * Details intent that openOperationApp sends, both when no activity resolves it and when one does.
 */
package com.draveto.module.smartapp.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * RateUs' rules behind the rate prompt, and OperationHelper.openOperationApp.
 */
@RunWith(RobolectricTestRunner.class)
public class RateUsAndOperationTest {
    private final Application app = ApplicationProvider.getApplicationContext();

    /**
     * Wraps the conditions in a rate_condition_list object and commits synchronously, so the
     * config is stored before the next trigger reads it.
     */
    private void remoteRateConfig(String... conditions) {
        app.getSharedPreferences("remote_config", 0).edit()
                .putString("rate_config", "{\"rate_condition_list\":[" + String.join(",", conditions) + "]}").commit();
    }

    /**
     * Builds one condition object; extra is pasted in right after is_final_condition inside the
     * braces, so it must start with a comma, as in the disabled entry below.
     */
    private static String condition(String position, int count, long interval, boolean isFinal, String extra) {
        return "{\"position\":\"" + position + "\",\"count\":" + count + ",\"interval\":" + interval
                + ",\"is_final_condition\":" + isFinal + extra + "}";
    }

    @Test
    public void countOtherConditionsDisabledEntriesAndRated() {
        remoteRateConfig(condition("final", 2, 0, true, ""),
                condition("other", 1, 0, false, ""),
                condition("off", 9, 0, true, ",\"enable\":false"));
        assertFalse(RateUs.trigger(app, "final"));      // count 1 of 2
        assertFalse(RateUs.trigger(app, "final"));      // count met, "other" not yet
        assertFalse(RateUs.trigger(app, "other"));      // met, but not a final condition
        assertFalse(RateUs.trigger(app, "off"));        // disabled: not a condition
        assertFalse(RateUs.trigger(app, "unknown"));
        assertTrue(RateUs.trigger(app, "final"));       // all met; the disabled one does not hold it back

        // Once rated, trigger stays false even though every condition is met.
        RateUs.setRated(app);
        assertFalse(RateUs.trigger(app, "final"));
        RateUs.reset(app);
        assertFalse(RateUs.isRated(app));
        assertFalse(RateUs.trigger(app, "final"));      // counters start over
    }

    @Test
    public void intervalRunsFromFirstTrigger() {
        // Count 1 and interval 60: the count is met on the first trigger, but the interval,
        // measured from the first_trigger_time_ key stored for this position, still holds it back.
        remoteRateConfig(condition("later", 1, 60, true, ""));
        assertFalse(RateUs.trigger(app, "later"));
        // Backdating the first trigger by 59 minutes leaves it short of the interval, while 61
        // minutes below passes it, so an interval of 60 is read here as 60 minutes.
        app.getSharedPreferences(RateUs.PREF_NAME, 0).edit()
                .putLong("first_trigger_time_later", System.currentTimeMillis() - 59 * 60 * 1000L).commit();
        assertFalse(RateUs.trigger(app, "later"));
        app.getSharedPreferences(RateUs.PREF_NAME, 0).edit()
                .putLong("first_trigger_time_later", System.currentTimeMillis() - 61 * 60 * 1000L).commit();
        assertTrue(RateUs.trigger(app, "later"));
    }

    @Test
    public void openOperationAppSendsDetailsAndSwallowsMissingHandler() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // With activity checking on, starting an intent that nothing resolves throws, and
        // openOperationApp must catch that, so no start is recorded.
        shadowOf(app).checkActivities(true);
        OperationHelper.openOperationApp(activity);
        assertNull(shadowOf(app).getNextStartedActivity());

        // With checking off the start goes through and the intent can be read back with all its
        // extras.
        shadowOf(app).checkActivities(false);
        OperationHelper.openOperationApp(activity);
        Intent intent = shadowOf(app).getNextStartedActivity();
        AppConfig config = AppConfig.getAppConfig();
        assertEquals("com.draveto.operation.action.Details", intent.getAction());
        assertEquals(app.getPackageName(), intent.getStringExtra("extra_package_name"));
        assertEquals(config.companyName, intent.getStringExtra("extra_company_name"));
        assertEquals(config.channelName, intent.getStringExtra("extra_channel_name"));
        assertEquals(config.remoteConfigUrl, intent.getStringExtra("extra_remote_config_url"));
        // The version code carried is that of this test build, 1.
        assertEquals(1, intent.getIntExtra("extra_version_code", 0));
        assertEquals(HtmlHelper.getPrivacyPolicyHtmlText(app), intent.getStringExtra("extra_privacy_policy_text"));
    }
}
