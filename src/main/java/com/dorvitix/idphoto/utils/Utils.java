/*
 * Static helpers for the photo screens: a click debounce, keyboard and fullscreen shortcuts,
 * upright loading of an image by its EXIF data, and starting the camera or picker flow. The
 * debounce keeps one timestamp in static state shared by all callers. Both flows pass the chosen
 * PhotoSize as JSON under extra_photo_size_data, and the picker flow also passes the picked file's
 * path.
 */
package com.dorvitix.idphoto.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.SystemClock;

import androidx.activity.ComponentActivity;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.exifinterface.media.ExifInterface;

import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.UriUtils;
import com.dorvitix.idphoto.data.model.PhotoSize;
import com.dorvitix.idphoto.ui.activity.CameraActivity;
import com.dorvitix.idphoto.ui.activity.CropPictureActivity;

import java.io.File;
import java.io.IOException;

public class Utils {
    private static final long FAST_CLICK_INTERVAL = 500;
    /**
     * Time of the last accepted click on the elapsedRealtime clock. A value of 0 means no click
     * has been accepted yet.
     */
    private static long lastClickTime;

    /**
     * True when the last accepted click was less than FAST_CLICK_INTERVAL ms ago; the click is
     * then to be ignored.
     */
    public static boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        // Example with the 500 ms interval: clicks at 1000 and 1300 ms. The second returns true
        // and leaves the stamp at 1000, so a click at 1600 (600 ms later) is accepted.
        if (lastClickTime != 0 && now - lastClickTime < FAST_CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    public static void hideSoftInput(Activity activity) {
        KeyboardUtils.hideSoftInput(activity);
    }

    public static void fullscreen(Activity activity) {
        ScreenUtils.setFullScreen(activity);
    }

    /**
     * Decodes the file and turns it upright by its EXIF orientation.
     */
    public static Bitmap getRotateBitmap(Context context, String path) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        ExifInterface exif = new ExifInterface(path);
        Matrix matrix = new Matrix();
        // Mirroring is applied before rotation. When the EXIF asks for neither, the decoded bitmap
        // is returned as is, without a copy.
        if (exif.isFlipped()) {
            matrix.postScale(-1, 1);
        }
        matrix.postRotate(exif.getRotationDegrees());
        if (matrix.isIdentity()) {
            return bitmap;
        }
        // The filter flag smooths the pixels of the rotated or mirrored copy.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static void gotoCamera(Activity activity, PhotoSize photoSize) {
        Intent intent = new Intent(activity, CameraActivity.class);
        intent.putExtra("extra_photo_size_data", GsonUtil.getGson().toJson(photoSize));
        activity.startActivity(intent);
    }

    /**
     * Opens the system picker; the picked image is copied to a file that CropPictureActivity opens.
     */
    public static void gotoPictures(final Activity activity, final PhotoSize photoSize) {
        ((ComponentActivity) activity).getActivityResultRegistry().register("gotoPictures",
                new ActivityResultContracts.GetContent(), (Uri uri) -> {
                    // A cancelled pick gives a null uri. A uri that cannot be turned into a file
                    // is also dropped, and in both cases nothing is started.
                    File file = uri == null ? null : UriUtils.uri2File(uri);
                    if (file == null) {
                        return;
                    }
                    Intent intent = new Intent(activity, CropPictureActivity.class);
                    intent.putExtra("extra_img_path", file.getAbsolutePath());
                    intent.putExtra("extra_photo_size_data", GsonUtil.getGson().toJson(photoSize));
                    activity.startActivity(intent);
                }).launch("image/*");
    }
}
