/*
 * Opens the settings screen from MainActivity and the privacy settings screen directly in
 * SmartFragmentActivity. It finds their preference fragments by type through nested fragment
 * managers. It taps list rows by title to check the HTML pages, the feedback mail, the about
 * dialog, the remove-ads entry and the personal-ads switch. The rate tests build a new
 * DefaultStyleMainActivity for each back press. The press counts and the rated flag persist
 * between those activities until RateUs.reset clears them.
 */
package com.draveto.module.smartapp.style.defaultstyle;

import static com.dorvitix.idphoto.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreference;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.dorvitix.idphoto.ui.activity.MainActivity;
import com.draveto.module.smartad.SmartAd;
import com.draveto.module.smartapp.base.AppConfig;
import com.draveto.module.smartapp.base.AppUtils;
import com.draveto.module.smartapp.base.RateUs;
import com.draveto.module.smartapp.base.SmartFragmentActivity;
import com.draveto.module.smartapp.style.defaultstyle.user.ui.VipCenterFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Settings, privacy settings and the rate prompt on DefaultStyleMainActivity's back press.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndRateTest {
    private final Application app = ApplicationProvider.getApplicationContext();

    @Before
    public void setUp() {
        // Robolectric keeps the latest dialog in shared state; clearing it before each test means
        // getLatestDialog only sees dialogs this test opened.
        ShadowDialog.reset();
    }

    /** Opens settings from MainActivity's button, past the app's click debounce. */
    private static SmartFragmentActivity openSettings(MainActivity main) throws Exception {
        resetAppStatics();
        main.findViewById(com.dorvitix.idphoto.R.id.setting).performClick();
        // The settings screen is the activity MainActivity started, launched here through open.
        return open(shadowOf(main).getNextStartedActivity());
    }

    /**
     * Searches depth first: each fragment is checked, then its child fragments, and the first
     * match is returned, or null if there is none, so preference fragments hosted as children are
     * found too.
     */
    private static <T> T find(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            T found = type.isInstance(f) ? type.cast(f) : find(f.getChildFragmentManager(), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the row of the preference list that shows this title. */
    private static void tapRow(PreferenceFragmentCompat settings, String title) {
        RecyclerView list = settings.getListView();
        // The list has no child rows until it is measured and laid out; a 1000 by 3000 frame gives
        // room for the rows these screens have, so getChildCount and getChildAt can see them.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView text = row.findViewById(android.R.id.title);
            // getText returns a CharSequence, so contentEquals compares its characters with the
            // title string.
            if (text != null && title.contentEquals(text.getText())) {
                row.performClick();
                idle();
                return;
            }
        }
        // A missing row fails the test here rather than letting later asserts run against an
        // unrelated started intent.
        throw new AssertionError("no row " + title);
    }

    /** The HTML page the tap opened, as SmartFragmentActivity shows it. */
    private static String tapHtmlPage(FragmentActivity from, PreferenceFragmentCompat settings, int title) {
        tapRow(settings, from.getString(title));
        Intent page = shadowOf(from).getNextStartedActivity();
        // The page intent is launched, and its WebView is taken as the first child of the content
        // view.
        ViewGroup content = open(page).findViewById(android.R.id.content);
        // The shadow keeps the data last passed to loadDataWithBaseURL, which is the HTML the page
        // shows.
        String html = shadowOf((WebView) content.getChildAt(0)).getLastLoadDataWithBaseURL().data;
        AppConfig config = AppConfig.getAppConfig();
        // The page must carry the app name, company name and contact email, and none of their @
        // placeholders may remain; the second assert prints the HTML when it fails.
        assertTrue(html.contains(AppUtils.getAppName(from)) && html.contains(config.companyName) && html.contains(config.contactEmail));
        assertFalse(html, html.contains("@app_name") || html.contains("@company_name") || html.contains("@contact_email"));
        return html;
    }

    @Test
    public void settingsFromMainActivity() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SmartFragmentActivity page = openSettings(main);
        assertNotNull(find(page.getSupportFragmentManager(), DefaultStyleSettingsFragment.class));
        PreferenceFragmentCompat settings = find(page.getSupportFragmentManager(), DefaultStyleSettingsFragment.SettingsFragment.class);

        String policy = tapHtmlPage(page, settings, R.string.smartapp_default_style_settings_privacy_policy);
        String terms = tapHtmlPage(page, settings, R.string.smartapp_default_style_settings_terms_service);
        // The two rows must open different pages.
        assertFalse(policy.equals(terms));

        tapRow(settings, page.getString(R.string.smartapp_default_style_settings_feedback));
        Intent mail = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // Feedback sends a mailto intent to the configured contact email.
        assertEquals("mailto:" + AppConfig.getAppConfig().contactEmail, mail.getDataString());

        // The summary is the version string formatted with 1.0, this build's version name, and the
        // about dialog's message must contain the same text.
        String version = page.getString(R.string.smartapp_default_style_app_version, "1.0");
        assertEquals(version, settings.findPreference("about").getSummary().toString());
        tapRow(settings, page.getString(R.string.smartapp_default_style_settings_about));
        AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(text(about.findViewById(android.R.id.message)).contains(version));

        // remove ads: the VIP center opens, and a VIP result takes the entry away
        tapRow(settings, page.getString(R.string.smartapp_default_style_settings_remove_ads));
        Intent vip = shadowOf(page).getNextStartedActivity();
        assertEquals(VipCenterFragment.class.getName(), vip.getStringExtra(SmartFragmentActivity.EXTRA_FRAGMENT_CLASS_NAME));
        // A cancelled result with no data leaves the entry in place.
        shadowOf(page).receiveResult(vip, Activity.RESULT_CANCELED, null);
        assertNotNull(settings.findPreference("remove_ads"));
        tapRow(settings, page.getString(R.string.smartapp_default_style_settings_remove_ads));
        vip = shadowOf(page).getNextStartedActivity();
        shadowOf(page).receiveResult(vip, Activity.RESULT_OK, new Intent().putExtra("extra_is_vip", true));
        // An OK result that says VIP removes the entry from the open screen at once, without
        // reopening it.
        assertNull(settings.findPreference("remove_ads"));

        // a VIP (ads off) does not get the entry
        SmartAd.removeAds(app);
        // A newly built settings screen leaves the entry out once ads were removed, while about is
        // still there.
        page = openSettings(main);
        settings = find(page.getSupportFragmentManager(), DefaultStyleSettingsFragment.SettingsFragment.class);
        assertNull(settings.findPreference("remove_ads"));
        assertNotNull(settings.findPreference("about"));
    }

    @Test
    public void privacySettingsLinksAndPersonalAdsSwitch() {
        // The privacy settings fragment is hosted directly by naming its class in the intent
        // extra, without going through MainActivity.
        Intent intent = new Intent(app, SmartFragmentActivity.class)
                .putExtra(SmartFragmentActivity.EXTRA_FRAGMENT_CLASS_NAME, PrivcySettingsFragment.class.getName());
        SmartFragmentActivity page = open(intent);
        PreferenceFragmentCompat settings = find(page.getSupportFragmentManager(), PrivcySettingsFragment.SettingsFragment.class);
        tapHtmlPage(page, settings, R.string.smartapp_default_style_settings_privacy_policy);
        tapHtmlPage(page, settings, R.string.smartapp_default_style_settings_terms_service);

        SwitchPreference use = settings.findPreference("ads_use_personal_info");
        // Personal-info ads start switched on while nothing is stored.
        assertTrue(use.isChecked());
        tapRow(settings, page.getString(R.string.smartapp_default_style_settings_ads_use_personal_info));
        // the change listener handed the value to the ad SDK and accepted it
        assertFalse(use.isChecked());
        // The new value is stored under the same key in the default shared preferences.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("ads_use_personal_info", true));
    }

    /** Presses back on a new DefaultStyleMainActivity; returns the rate dialog's view, or null when the activity closed. */
    private View backPress() {
        DefaultStyleMainActivity main = Robolectric.buildActivity(DefaultStyleMainActivity.class).setup().get();
        main.onBackPressed();
        idle();
        Fragment dialog = main.getSupportFragmentManager().findFragmentByTag(RateUsDialog.TAG);
        // Each press either shows the rate dialog or finishes the activity, never both and never
        // neither.
        assertEquals(dialog == null, main.isFinishing());
        return dialog == null ? null : dialog.getView();
    }

    @Test
    public void backPressCountsAndShowsRateDialog() {
        // asset rate_config: the second exit, no dialog_text, so the built-in texts
        assertNull(backPress());
        View dialog = backPress();
        assertEquals(app.getString(R.string.smartapp_default_style_rate_us_title), text(dialog.findViewById(R.id.title)));
        assertEquals(app.getString(R.string.smartapp_default_style_rate_us_btn_rate), text(dialog.findViewById(R.id.btn_rate)));
        // Later does not mark the app rated; the next press closes again and the one after shows
        // the dialog, so the count starts over after each showing.
        dialog.findViewById(R.id.btn_later).performClick();
        assertFalse(RateUs.isRated(app));
        assertNull(backPress());
        assertNotNull(backPress());

        // remote rate_config wins, texts included
        app.getSharedPreferences("remote_config", 0).edit().putString("rate_config", "{\"rate_condition_list\":[{\"position\":"
                + "\"rate_condition_exit_app\",\"count\":1,\"interval\":0,\"is_final_condition\":true}],\"dialog_text\":{\"title\":\"\","
                + "\"message\":\"Like @app_name?\",\"button_later\":\"L\",\"button_feedback\":\"F\",\"button_rate\":\"R\"}}").commit();
        // reset clears the counts, so this config's count of 1 is met on the very first press.
        RateUs.reset(app);
        dialog = backPress();
        // An empty configured title hides the title view rather than showing it blank.
        assertEquals(View.GONE, dialog.findViewById(R.id.title).getVisibility());
        // The @app_name placeholder in the configured message is replaced by the app name.
        assertEquals("Like " + AppUtils.getAppName(app) + "?", text(dialog.findViewById(R.id.message)));
        assertEquals("F", text(dialog.findViewById(R.id.btn_feedback)));
        dialog.findViewById(R.id.btn_rate).performClick();
        // Rate marks the app rated and opens the store page for this package; after that a back
        // press only closes.
        assertTrue(RateUs.isRated(app));
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());
        assertNull(backPress());

        RateUs.reset(app);
        // Feedback also counts as rated and opens a mail to the contact email.
        backPress().findViewById(R.id.btn_feedback).performClick();
        assertTrue(RateUs.isRated(app));
        assertEquals("mailto:" + AppConfig.getAppConfig().contactEmail, shadowOf(app).getNextStartedActivity().getDataString());
    }
}
