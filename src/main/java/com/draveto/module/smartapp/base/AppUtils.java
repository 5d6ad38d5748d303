/*
 * Looks up the name, icon, version name and version code of the package the given context belongs
 * to, passing its package name to utilcodex's AppUtils.
 */
package com.draveto.module.smartapp.base;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Reads this app's package info through utilcodex.
 */
public class AppUtils {

    public static String getAppName(Context context) {
        // Only the context's package name is used; utilcodex does the lookup itself.
        return com.blankj.utilcode.util.AppUtils.getAppName(context.getPackageName());
    }

    public static Drawable getAppIcon(Context context) {
        return com.blankj.utilcode.util.AppUtils.getAppIcon(context.getPackageName());
    }

    public static String getVersionName(Context context) {
        return com.blankj.utilcode.util.AppUtils.getAppVersionName(context.getPackageName());
    }

    public static int getVersionCode(Context context) {
        return com.blankj.utilcode.util.AppUtils.getAppVersionCode(context.getPackageName());
    }
}
