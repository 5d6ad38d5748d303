/*
 * Application base whose onCreate publishes the subclass's AppConfig as the process-wide one, so
 * AppConfig.getAppConfig() returns null before that point.
 */
package com.draveto.module.smartapp.app;

import android.app.Application;

import com.draveto.module.smartapp.base.AppConfig;

/**
 * The app's Application: its getAppConfig() becomes AppConfig.getAppConfig().
 */
public abstract class QXApplication extends Application {

    public abstract AppConfig getAppConfig();

    @Override
    public void onCreate() {
        super.onCreate();
        AppConfig.setAppConfig(getAppConfig());
    }
}
