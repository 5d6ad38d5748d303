/*
 * Tests the home screen. Its list shows the index.json sizes. Rows and buttons open the camera,
 * more-sizes and settings screens with the size passed as JSON. A picked gallery image is copied
 * and passed to the crop screen with the first size. The remove-ads button follows SmartAd state,
 * and the activity is registered on EventBus while alive. tap() pauses, clicks a view and returns
 * the next started intent, or null when nothing started.
 */
package com.dorvitix.idphoto.ui.activity;

import static com.dorvitix.idphoto.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvitix.idphoto.R;
import com.dorvitix.idphoto.data.model.PhotoSize;
import com.dorvitix.idphoto.events.Result2HomeEvent;
import com.draveto.module.smartad.SmartAd;
import com.draveto.module.smartapp.base.SmartFragmentActivity;
import com.draveto.module.smartapp.style.defaultstyle.DefaultStyleSettingsFragment;
import com.draveto.module.smartapp.style.defaultstyle.user.ui.VipCenterFragment;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        resetAppStatics();
        // Ads are restored before the build so the remove-ads button starts visible.
        SmartAd.restoreAds(org.robolectric.RuntimeEnvironment.getApplication());
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    private Intent tap(int id) {
        pause();
        main.findViewById(id).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    private static void assertOpens(Class<?> cls, Intent intent) {
        assertEquals(cls.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void listsIndexSizesAndRowOpensCameraForThatSize() {
        List<String> expected = new ArrayList<>();
        for (PhotoSize p : asset("index.json")) {
            expected.add(row(p));
        }
        RecyclerView rv = main.findViewById(R.id.recycler_view);
        assertEquals(expected, rows(rv));

        pause();
        View second = rv.findViewHolderForAdapterPosition(1).itemView;
        // Row 1 opens the camera with index.json's second size.
        second.performClick();
        Intent camera = shadowOf(main).getNextStartedActivity();
        assertOpens(CameraActivity.class, camera);
        assertEquals(row(asset("index.json").get(1)), row(sizeOf(camera)));

        second.performClick(); // a second tap within 500 ms is dropped
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void buttonsOpenCameraMoreSizesAndSettings() {
        Intent camera = tap(R.id.camera);
        assertOpens(CameraActivity.class, camera);
        // The camera button uses index.json's first size.
        assertEquals(row(asset("index.json").get(0)), row(sizeOf(camera)));

        assertOpens(MoreSizeActivity.class, tap(R.id.more_size));

        Intent settings = tap(R.id.setting);
        assertOpens(SmartFragmentActivity.class, settings);
        // Settings open as a fragment inside SmartFragmentActivity, named by its class-name extra.
        assertEquals(DefaultStyleSettingsFragment.class.getName(),
                settings.getStringExtra(SmartFragmentActivity.EXTRA_FRAGMENT_CLASS_NAME));
    }

    @Test
    public void pickedPictureReachesCropWithFirstSize() throws Exception {
        Intent pick = tap(R.id.picture);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        // A cancelled pick returns no data and must start nothing.
        shadowOf(main).receiveResult(pick, Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper();
        assertNull("nothing picked, nothing opens", shadowOf(main).getNextStartedActivity());

        // The picker answers with a content:// URI, as the system picker does.
        File picked = new File(main.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "picked.jpg");
        Bitmap bitmap = Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The URI uses the app's FileProvider authority, the package name plus ".fileprovider", so
        // the picked bytes are reached through a content resolver, not a path.
        Uri uri = FileProvider.getUriForFile(main, main.getPackageName() + ".fileprovider", picked);
        pick = tap(R.id.picture);
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        ShadowLooper.idleMainLooper();

        Intent crop = shadowOf(main).getNextStartedActivity();
        assertOpens(CropPictureActivity.class, crop);
        File path = new File(crop.getStringExtra("extra_img_path"));
        // The crop screen gets a file path holding a byte-for-byte copy of the picked image, plus
        // the first index size.
        assertArrayEquals(Files.readAllBytes(picked.toPath()), Files.readAllBytes(path.toPath()));
        assertEquals(row(asset("index.json").get(0)), row(sizeOf(crop)));
    }

    @Test
    public void removeAdsShowsWhileAdsAreOnAndOpensVipCenter() {
        View removeAds = main.findViewById(R.id.remove_ads);
        assertEquals(View.VISIBLE, removeAds.getVisibility());
        Intent vip = tap(R.id.remove_ads);
        assertOpens(SmartFragmentActivity.class, vip);
        assertEquals(VipCenterFragment.class.getName(),
                vip.getStringExtra(SmartFragmentActivity.EXTRA_FRAGMENT_CLASS_NAME));

        // After ads are removed, a pause-stop-restart-resume cycle brings the screen back with the
        // button GONE.
        SmartAd.removeAds(main);
        controller.pause().stop().restart().resume();
        assertEquals(View.GONE, removeAds.getVisibility());
    }

    @Test
    public void answersResult2HomeWhileAliveAndBackLeavesApp() {
        assertTrue(EventBus.getDefault().isRegistered(main));
        EventBus.getDefault().post(new Result2HomeEvent()); // no exit/result ad fills here
        assertFalse(main.isFinishing());

        // Back finishes the screen, and destroying it must take it off the default bus.
        main.onBackPressed();
        assertTrue(main.isFinishing());
        controller.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(main));
    }
}
