/*
 * Application subclass that gives the QXApplication base its configuration and sets up logging and
 * toasts on start. It also holds process-wide static state: the application context, a main-thread
 * dispatcher and the current editing objects, which releaseEditInfo clears.
 */
package com.dorvitix.idphoto;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.Utils;
import com.dorvitix.idphoto.ui.activity.MainActivity;
import com.draveto.module.editview.EditInfo;
import com.draveto.module.editview.sticker.StickerLayer;
import com.draveto.module.smartapp.app.QXApplication;
import com.draveto.module.smartapp.base.AppConfig;

public class InitApp extends QXApplication {
    private static final String TAG = InitApp.class.getSimpleName();
    
    public static volatile Bitmap editInfoBitmap;
    public static EditInfo editInfo;
    public static StickerLayer imageLayer;
    /**
     * Created with no looper argument, so it binds to the looper of the thread that loads this
     * class, which is normally the main thread.
     */
    private static Handler mHandler = new Handler();
    private static Context context;
    private static final boolean DEBUG = Config.DEBUG;

    @Override
    public AppConfig getAppConfig() {
        AppConfig appConfig = new AppConfig(getApplicationContext());
        appConfig.channelName = Config.CHANNEL_NAME;
        appConfig.mainActivityClass = MainActivity.class;
        appConfig.userCenterUrl = Config.SERVER_URL;
        // Built as SERVER_URL followed by remote_config.
        appConfig.remoteConfigUrl = Config.SERVER_URL + "remote_config";
        return appConfig;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;

        Utils.init(this);
        // Console logging follows DEBUG while file logging stays on, writing to the external cache
        // directory and keeping seven days of files.
        LogUtils.getConfig().setLogSwitch(DEBUG).setLog2FileSwitch(true).setDir(getExternalCacheDir()).setSaveDays(7);
        ToastUtils.getDefaultMaker()
                .setGravity(Gravity.CENTER, 0, 0)
                .setBgColor(getResources().getColor(R.color.color_D8D8D8));
    }
    
    public static Context getContext() {
        return context;
    }
    
    public static void runOnUiThread(Runnable runnable) {
        // Runs inline when already on the main thread, which keeps call order; otherwise it is
        // queued on mHandler for a later loop pass.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            runnable.run();
        } else {
            mHandler.post(runnable);
        }
    }
    
    /**
     * Drops the static references so the bitmap and layers can be collected once nothing else
     * holds them.
     */
    public static void releaseEditInfo() {
        editInfo = null;
        imageLayer = null;
        editInfoBitmap = null;
    }
}
