/*
 * Opens the settings screen by launching SmartFragmentActivity with the default-style settings
 * fragment's class name, which that activity instantiates and hosts.
 */
package com.draveto.module.smartapp.app;

import android.app.Activity;
import android.content.Intent;

import com.draveto.module.smartapp.base.SmartFragmentActivity;
import com.draveto.module.smartapp.style.defaultstyle.DefaultStyleSettingsFragment;

public class QXPageUtils {

    public static void gotoSettingsPage(Activity activity) {
        Intent intent = new Intent(activity, SmartFragmentActivity.class);
        intent.putExtra(SmartFragmentActivity.EXTRA_FRAGMENT_CLASS_NAME, DefaultStyleSettingsFragment.class.getName());
        activity.startActivity(intent);
    }
}
