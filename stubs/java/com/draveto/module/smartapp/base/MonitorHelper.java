// Stand-in for the monitoring service (not available here): events are only logged.
package com.draveto.module.smartapp.base;

import android.content.Context;
import android.util.Log;

public class MonitorHelper {
    private static final String TAG = "MonitorHelper";

    public static void reportRemoteConfigNotExists(Context context) {
        Log.w(TAG, "remote config does not exist: " + context.getPackageName() + ", channel " + AppConfig.getAppConfig().channelName);
    }
}
