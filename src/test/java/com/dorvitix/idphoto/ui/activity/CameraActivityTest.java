/*
 * Robolectric tests of the camera screen with no usable camera device. The first test checks that
 * the screen reports each failure with a toast and still handles its flash, switch, shutter and
 * gallery buttons. The second checks that the screen closes itself when started without size data.
 * resetAppStatics() runs before each test, and toast counts are compared against a running total
 * as the buttons are pressed.
 */
package com.dorvitix.idphoto.ui.activity;

import static com.dorvitix.idphoto.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dorvitix.idphoto.R;
import com.dorvitix.idphoto.utils.GsonUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    @Before
    public void setUp() throws Exception {
        resetAppStatics();
    }

    @Test
    public void withoutCameraDeviceTellsSoAndButtonsStillAnswer() throws Exception {
        // The size goes in as JSON of the second index.json entry under "extra_photo_size_data".
        Intent start = new Intent().putExtra("extra_photo_size_data",
                GsonUtil.getGson().toJson(asset("index.json").get(1)));
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, start).setup().get();
        // Camera binding fails asynchronously, so the test waits for the first toast before
        // asserting that exactly one appeared, the initialization failure.
        waitFor(() -> ShadowToast.shownToastCount() >= 1);
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("摄像头初始化失败", toast());

        pause();
        // The screen starts on the front camera, so the flash button only answers with the
        // no-flash-on-front-camera toast, the second toast.
        camera.findViewById(R.id.flash).performClick();
        assertEquals("前置摄像头不支持开启闪光灯", toast());

        pause();
        camera.findViewById(R.id.change).performClick(); // to the back camera: binding it fails too
        // Switching cameras retries the binding, which fails again and raises the count to three.
        waitFor(() -> ShadowToast.shownToastCount() >= 3);
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals("摄像头初始化失败", toast());
        pause();
        // On the back camera the flash button gives a different answer, the device-unsupported
        // toast.
        camera.findViewById(R.id.flash).performClick();
        assertEquals("设备不支持", toast());

        pause();
        camera.findViewById(R.id.take_photo).performClick(); // nothing to take it with
        // The failed capture ends with the save-failure toast as the fifth, and its progress
        // dialog is no longer showing.
        waitFor(() -> ShadowToast.shownToastCount() >= 5);
        assertEquals(5, ShadowToast.shownToastCount());
        assertEquals("保存失败", toast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        pause();
        camera.findViewById(R.id.picture).performClick();
        // The gallery button starts an ACTION_GET_CONTENT picker and leaves the camera screen
        // running.
        Intent pick = shadowOf(camera).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertFalse(camera.isFinishing());
    }

    @Test
    public void closesWithoutSizeData() {
        // Started with no size extra, the activity finishes during setup.
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        assertTrue(camera.isFinishing());
    }
}
