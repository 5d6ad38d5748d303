/*
 * Loads an HTML document from the app's assets and fills its placeholders with the app name and
 * the configured company name and contact email. The privacy policy and terms of service readers
 * prefer an asset at the assets root and fall back to the bundled default under smartapp/ when it
 * is absent.
 */
package com.draveto.module.smartapp.base;

import android.content.Context;

import com.draveto.module.utils.FileUtils;

public class HtmlHelper {

    public static String DEFAULT_PRIVACY_POLICY_PATH = "smartapp/smartapp_common_privacy_policy.html";
    public static String DEFAULT_TERMS_SERVICE_PATH = "smartapp/smartapp_common_terms_service.html";

    /**
     * Every occurrence of each placeholder is replaced, in this order; a placeholder that does not
     * appear in the asset leaves the text unchanged.
     */
    public static String getHtmlText(Context context, String assetsPath) {
        String text = FileUtils.readAssetsTextFile(context, assetsPath);
        text = text.replace("@app_name", AppUtils.getAppName(context));
        text = text.replace("@company_name", AppConfig.getAppConfig().companyName);
        text = text.replace("@contact_email", AppConfig.getAppConfig().contactEmail);
        return text;
    }

    public static String getPrivacyPolicyHtmlText(Context context) {
        if (FileUtils.isAssetExists(context, "privacy_policy.html")) {
            return getHtmlText(context, "privacy_policy.html");
        } else {
            return getHtmlText(context, DEFAULT_PRIVACY_POLICY_PATH);
        }
    }

    public static String getTermsServiceHtmlText(Context context) {
        if (FileUtils.isAssetExists(context, "terms_service.html")) {
            return getHtmlText(context, "terms_service.html");
        } else {
            return getHtmlText(context, DEFAULT_TERMS_SERVICE_PATH);
        }
    }
}
