// Stand-in for the ad network's entry point (not available here): the ads inherit BaseAd's
// never-filling behaviour; only the ads on/off flag is real, kept in SharedPreferences.
package com.draveto.module.smartad;

import android.content.Context;
import android.content.SharedPreferences;

import com.blankj.utilcode.util.Utils;

public class SmartAd extends BaseAd {
    private static final String KEY_ADS_ENABLE = "ads_enable";
    private static final SmartAd sInstance = new SmartAd();

    public static SmartAd getInstance() {
        return sInstance;
    }

    private static SharedPreferences getPref(Context context) {
        return context.getApplicationContext().getSharedPreferences("smart_ad", Context.MODE_PRIVATE);
    }

    public static boolean isAdsEnable() {
        return getPref(Utils.getApp()).getBoolean(KEY_ADS_ENABLE, true);
    }

    public static void removeAds(Context context) {
        getPref(context).edit().putBoolean(KEY_ADS_ENABLE, false).commit();
    }

    public static void restoreAds(Context context) {
        getPref(context).edit().putBoolean(KEY_ADS_ENABLE, true).commit();
    }
}
