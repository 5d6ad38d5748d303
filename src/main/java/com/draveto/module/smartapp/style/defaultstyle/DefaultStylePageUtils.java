/*
 * Opens the app's side pages from any FragmentActivity. Policy and terms are HTML pages rendered
 * by SmartFragmentActivity, feedback is a mail intent, the store listing uses a market link, and
 * the about box is an alert dialog. External intents go through startOutside, which drops the
 * request silently when no app can handle it. Feedback and about read AppConfig's static instance,
 * so it must be set first.
 */
package com.draveto.module.smartapp.style.defaultstyle;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.draveto.module.smartapp.base.AppConfig;
import com.draveto.module.smartapp.base.AppUtils;
import com.draveto.module.smartapp.base.HtmlHelper;
import com.draveto.module.smartapp.base.SmartFragmentActivity;

public class DefaultStylePageUtils {

    /**
     * Passes the HTML itself as an intent extra; SmartFragmentActivity loads it into a WebView.
     */
    private static void gotoHtmlPage(FragmentActivity activity, String html) {
        Intent intent = new Intent(activity, SmartFragmentActivity.class);
        intent.putExtra(SmartFragmentActivity.EXTRA_HTML_TEXT, html);
        activity.startActivity(intent);
    }

    /**
     * When nothing can handle the intent, such as no mail client or store app, nothing happens and
     * the user sees no message.
     */
    private static void startOutside(FragmentActivity activity, Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException ignore) {
        }
    }

    public static void gotoPrivacyPolicyPage(FragmentActivity activity) {
        gotoHtmlPage(activity, HtmlHelper.getPrivacyPolicyHtmlText(activity));
    }

    public static void gotoTermsServicePage(FragmentActivity activity) {
        gotoHtmlPage(activity, HtmlHelper.getTermsServiceHtmlText(activity));
    }

    /**
     * The VIP contract is part of the terms of service, so that page is shown.
     */
    public static void gotoVipContractPage(FragmentActivity activity) {
        gotoTermsServicePage(activity);
    }

    /**
     * Feedback goes by mail to the contact address.
     */
    public static void gotoFeedbackPage(FragmentActivity activity) {
        // SENDTO with a mailto address limits the handlers to mail apps; the app name becomes the
        // subject.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + AppConfig.getAppConfig().contactEmail));
        intent.putExtra(Intent.EXTRA_SUBJECT, AppUtils.getAppName(activity));
        startOutside(activity, intent);
    }

    public static void gotoMarket(FragmentActivity activity) {
        startOutside(activity, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
    }

    public static void gotoAboutPage(FragmentActivity activity) {
        // The message is the formatted version line followed by the company name on its own line;
        // OK just closes the dialog.
        new AlertDialog.Builder(activity)
                .setIcon(AppUtils.getAppIcon(activity))
                .setTitle(AppUtils.getAppName(activity))
                .setMessage(activity.getString(R.string.smartapp_default_style_app_version, AppUtils.getVersionName(activity))
                        + "\n" + AppConfig.getAppConfig().companyName)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
