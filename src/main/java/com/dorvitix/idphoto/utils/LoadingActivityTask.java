/*
 * Shows a LoadingDialog that cannot be cancelled, then runs the work on a shared fixed thread
 * pool. Back on the activity's UI thread it dismisses the dialog and runs the finish step. Finish
 * runs only after work has returned, so it can read whatever work produced.
 */
package com.dorvitix.idphoto.utils;

import android.app.Activity;

import com.dorvitix.idphoto.Config;
import com.dorvitix.idphoto.ui.dialog.LoadingDialog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work off the UI thread under a LoadingDialog, then the finish step on the UI thread.
 */
public class LoadingActivityTask {
    /**
     * Shared by every call, so at most Config.FIXED_POOL_SIZE tasks run at once and later ones
     * wait in the queue.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(Config.FIXED_POOL_SIZE);

    public static void start(Activity activity, Runnable work, Runnable finish) {
        start(activity, work, finish, null);
    }

    public static void start(final Activity activity, final Runnable work, final Runnable finish, String message) {
        final LoadingDialog dialog = new LoadingDialog(activity);
        if (message != null) {
            dialog.setMessage(message);
        }
        dialog.show();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                work.run();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        finish.run();
                    }
                });
            }
        });
    }
}
