/*
 * Runs the app from its launcher under Robolectric and prints the text each screen shows. main
 * picks a free port and starts stubs/server/StandInServer.java as a child process on it. It passes
 * that server's URL through the standin.url system property and runs the start test with
 * JUnitCore, destroying the server whatever the result. The test points AppConfig at that URL,
 * opens IndexActivity, accepts the privacy dialog, waits for the MainActivity intent and prints
 * that screen too.
 */
package com.dorvitix.idphoto;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.test.core.app.ApplicationProvider;

import com.dorvitix.idphoto.ui.activity.IndexActivity;
import com.dorvitix.idphoto.ui.activity.MainActivity;
import com.draveto.module.smartapp.base.AppConfig;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.net.Socket;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): runs the app under Robolectric from its launcher, IndexActivity with
 * InitApp, against the stand-in server on this machine, agrees to the privacy policy and prints what
 * each screen shows until MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    public static void main(String[] args) throws Exception {
        int port;
        // Binding port 0 yields a free port; the socket is closed again before the server binds
        // it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Process server = new ProcessBuilder("java", "stubs/server/StandInServer.java", String.valueOf(port))
                .inheritIO().start();
        // Set before runClasses, because the test reads it in this same JVM.
        System.setProperty("standin.url", "http://127.0.0.1:" + port + "/");
        Result result;
        try {
            waitForServer(port);
            result = JUnitCore.runClasses(StartApp.class);
        } finally {
            // The finally block ensures the server process does not outlive a failed run.
            server.destroy();
        }
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // The exit code is 0 only when the test passed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Tries to connect up to 200 times, 100 ms apart, about 20 seconds, then throws.
     */
    private static void waitForServer(int port) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                return;
            } catch (Exception e) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("the stand-in server did not start");
    }

    @Test
    public void start() throws Exception {
        String url = System.getProperty("standin.url");
        AppConfig.getAppConfig().userCenterUrl = url;
        AppConfig.getAppConfig().remoteConfigUrl = url + "remote_config";

        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        System.out.println("== IndexActivity");
        print(index.getWindow().getDecorView(), "  ");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        System.out.println("== privacy dialog: " + ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText());
        print(dialog.getWindow().getDecorView(), "  ");
        System.out.println("-- tap " + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        Application app = ApplicationProvider.getApplicationContext();
        Intent next = null;
        // Up to 300 rounds of idle plus 50 ms sleep, about 15 seconds, to give background work
        // time to start the next activity.
        for (int i = 0; i < 300 && next == null; i++) {
            shadowOf(getMainLooper()).idle();
            next = shadowOf(app).getNextStartedActivity();
            Thread.sleep(50);
        }
        // No intent, or an intent for any other activity, fails the run.
        if (next == null || !MainActivity.class.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("MainActivity did not open: " + next);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(getMainLooper()).idle();
        System.out.println("== MainActivity");
        print(main.getWindow().getDecorView(), "  ");
    }

    /**
     * Skips invisible views together with their whole subtree and prints each non-empty TextView
     * with its class name. Children get the same indent.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
