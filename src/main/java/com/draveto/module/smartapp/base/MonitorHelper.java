package com.draveto.module.smartapp.base;

import android.content.Context;
import android.util.Log;

/**
 * The monitoring service is a stand-in here: events are only logged.
 */
public class MonitorHelper {
    private static final String TAG = "MonitorHelper";

    public static void reportRemoteConfigNotExists(Context context) {
        Log.w(TAG, "remote config does not exist: " + context.getPackageName() + ", channel " + AppConfig.getAppConfig().channelName);
    }
}
