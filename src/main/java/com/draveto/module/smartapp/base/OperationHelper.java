/*
 * Starts whichever activity answers a fixed action, passing the app's identity, channel, version
 * code, ad platform, remote config URL and filled privacy policy text as extras.
 */
package com.draveto.module.smartapp.base;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.draveto.module.smartad.SmartAd;

public class OperationHelper {

    /**
     * Any exception, including no installed activity answering the action, is caught and ignored,
     * so the call then returns without effect.
     */
    public static void openOperationApp(FragmentActivity activity) {
        try {
            Intent intent = new Intent("com.draveto.operation.action.Details");
            intent.putExtra("extra_smartapp_version", "1.1-alpha37");
            intent.putExtra("extra_company_name", AppConfig.getAppConfig().companyName);
            intent.putExtra("extra_package_name", activity.getPackageName());
            intent.putExtra("extra_channel_name", AppConfig.getAppConfig().channelName);
            intent.putExtra("extra_version_code", AppUtils.getVersionCode(activity));
            intent.putExtra("extra_ads_platform", SmartAd.getInstance().getPlatformName());
            intent.putExtra("extra_remote_config_url", AppConfig.getAppConfig().remoteConfigUrl);
            // The whole privacy policy HTML travels as an extra, so its length adds directly to
            // the intent payload.
            intent.putExtra("extra_privacy_policy_text", HtmlHelper.getPrivacyPolicyHtmlText(activity.getApplicationContext()));

            activity.startActivity(intent);
        } catch (Exception e) {
        }
    }
}
