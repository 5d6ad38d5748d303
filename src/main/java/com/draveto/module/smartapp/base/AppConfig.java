/*
 * Holds app-wide settings as public mutable fields in one static instance. Company name and
 * contact email come from string resources; the other fields are left for whoever creates the
 * instance to fill.
 */
package com.draveto.module.smartapp.base;

import android.content.Context;

import com.draveto.module.smartapp.style.defaultstyle.R;

/**
 * The app's configuration. QXApplication.onCreate stores the one from getAppConfig(), which
 * getAppConfig() here returns.
 */
public class AppConfig {
    /**
     * Null until setAppConfig runs; readers such as the page helpers dereference it directly.
     */
    private static AppConfig sAppConfig;

    public String channelName;
    public Class<?> mainActivityClass;
    public String companyName;
    public String contactEmail;
    public String remoteConfigUrl;
    public String userCenterUrl;

    public AppConfig(Context context) {
        companyName = context.getString(R.string.smartapp_company_name);
        contactEmail = context.getString(R.string.smartapp_contact_email);
    }

    public boolean isDebugEnable() {
        return com.blankj.utilcode.util.AppUtils.isAppDebug();
    }

    public static AppConfig getAppConfig() {
        return sAppConfig;
    }

    public static void setAppConfig(AppConfig appConfig) {
        sAppConfig = appConfig;
    }
}
