/*
 * Inserts a new entry into the shared MediaStore images collection and returns its content URI,
 * ready for the caller to write the image bytes into.
 */
package com.draveto.module.utils;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

public class GalleryUtils {

    public static Uri getImageCollection() {
        // From Android 10 the collection is addressed on the primary external volume; older
        // versions use the legacy external content URI.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
               ? MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
               : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    }

    public static Uri createImageUri(Context context, String extension) {
        Uri collection = GalleryUtils.getImageCollection();
        ContentValues values = new ContentValues();

        long timeMillis = System.currentTimeMillis();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, FileUtils.generateFileName(extension));
        // DATE_ADDED and DATE_MODIFIED take seconds while DATE_TAKEN takes milliseconds, hence the
        // division: 123456 ms becomes 123 s.
        values.put(MediaStore.Images.Media.DATE_ADDED, timeMillis / 1000);
        values.put(MediaStore.Images.Media.DATE_MODIFIED, timeMillis / 1000);
        if (FileUtils.PNG_EXTENSION.equalsIgnoreCase(extension)) {
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        }
        values.put(MediaStore.Images.Media.DATE_TAKEN, timeMillis);

        return context.getContentResolver().insert(collection, values);
    }
}
