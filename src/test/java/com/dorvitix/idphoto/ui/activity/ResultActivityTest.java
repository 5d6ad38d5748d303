/*
 * Tests the result screen. Its description lists size name, pixel size, print size and background.
 * Leaving it posts one Result2HomeEvent. For a VIP user, saving writes the photo at its 295x413
 * pixel size to the media store, and sharing sends it through the app's FileProvider, reusing the
 * same URI on a second share. Saving into a provider that fails gives the save-failure toast
 * instead of success.
 */
package com.dorvitix.idphoto.ui.activity;

import static com.dorvitix.idphoto.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import androidx.test.core.app.ApplicationProvider;

import com.dorvitix.idphoto.R;
import com.dorvitix.idphoto.events.Result2HomeEvent;
import com.draveto.module.utils.GalleryUtils;
import com.draveto.module.smartapp.style.defaultstyle.user.api.PayHistory;
import com.draveto.module.smartapp.style.defaultstyle.user.api.QueryUserInfoResult;
import com.draveto.module.smartapp.style.defaultstyle.user.data.UserInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ResultActivityTest {
    /**
     * Filled by onEvent while this test instance is registered on EventBus.
     */
    private final ArrayList<Object> events = new ArrayList<>();

    @Before
    public void reset() throws Exception {
        resetAppStatics();
    }

    /** Makes the user VIP the way the app records a purchase from the user-info query. */
    private static void makeVip() {
        QueryUserInfoResult r = new QueryUserInfoResult();
        PayHistory p = new PayHistory();
        // Timestamps are in seconds. A purchase stamped now with 30 recharge days covers the test
        // run.
        r.now_ts = System.currentTimeMillis() / 1000;
        p.buy_ts = r.now_ts;
        p.recharge_days = 30;
        r.pay_history_list = new ArrayList<>();
        r.pay_history_list.add(p);
        UserInfo.updateInfoFromQueryUserInfoResult(ApplicationProvider.getApplicationContext(), r);
    }

    @Subscribe
    public void onEvent(Result2HomeEvent e) {
        events.add(e);
    }

    @Test
    public void showsPhotoAndDescriptionAndLeavingPostsResult2Home() throws Exception {
        ActivityController<ResultActivity> c = result();
        assertEquals("照片大小：一寸\n像素尺寸：295*413px\n冲印尺寸：25*35mm\n背景颜色：蓝色",
                text(c.get().findViewById(R.id.desc)));
        // Registering after the screen is built counts only events posted while leaving it. The
        // finally block keeps this instance off the default bus for later tests.
        EventBus.getDefault().register(this);
        try {
            c.get().onBackPressed();
            c.pause().stop().destroy();
        } finally {
            EventBus.getDefault().unregister(this);
        }
        // Back press and destroy together post exactly one event.
        assertEquals(1, events.size());
    }

    @Test
    public void vipSavesScaledPhotoToAlbumAndSharesItThroughFileProvider() throws Exception {
        makeVip();
        ResultActivity a = result().get();
        a.findViewById(R.id.save).performClick();
        waitFor(() -> "保存成功".equals(toast()));
        Uri images = GalleryUtils.getImageCollection();
        Cursor row = a.getContentResolver().query(images, null, null, null, null);
        // Exactly one image is in the collection, at the one-inch pixel size rather than the
        // screen size, with a blue corner.
        assertEquals(1, row.getCount());
        row.moveToFirst();
        Bitmap saved = BitmapFactory.decodeStream(a.getContentResolver().openInputStream(
                ContentUris.withAppendedId(images, row.getLong(row.getColumnIndexOrThrow("_id")))));
        assertEquals(295, saved.getWidth());
        assertEquals(413, saved.getHeight());
        near(BLUE, saved.getPixel(3, 3));

        ShadowToast.reset();
        resetAppStatics();
        a.findViewById(R.id.share).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // The share URI is a content URI under the app's FileProvider authority.
        assertEquals("com.dorvitix.idphoto.fileprovider", uri.getAuthority());
        Bitmap shared = BitmapFactory.decodeStream(a.getContentResolver().openInputStream(uri));
        assertEquals(295, shared.getWidth());
        assertEquals(413, shared.getHeight());
        near(BLUE, shared.getPixel(3, 3));
        // (147,300) is the horizontal centre of the 295-wide photo, low in the frame where the red
        // figure sits.
        near(Color.RED, shared.getPixel(147, 300));

        resetAppStatics();
        a.findViewById(R.id.share).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent again = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // A second share hands out the very same URI.
        assertEquals(uri, again.getParcelableExtra(Intent.EXTRA_STREAM));

        // a full storage: the save is not reported as done
        Robolectric.buildContentProvider(FullAlbum.class).create("media");
        resetAppStatics();
        a.findViewById(R.id.save).performClick();
        // With FullAlbum registered under "media", the save ends with the failure toast rather
        // than success.
        waitFor(() -> "保存失败".equals(toast()));
    }
}
