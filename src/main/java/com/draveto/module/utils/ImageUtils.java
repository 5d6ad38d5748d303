/*
 * Reads image metadata through content URIs and assets, and saves bitmaps to the gallery.
 * getImageSize is the main path: it asks MediaStore for width, height and orientation, uses EXIF
 * when the orientation column is unusable, and decodes only the image bounds when the size is
 * unknown, swapping width and height whenever the orientation turns the image on its side.
 * saveBitmapToGallery has GalleryUtils create the target entry before compressing into it.
 */
package com.draveto.module.utils;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Size;

import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;
import androidx.exifinterface.media.ExifInterface;

import com.draveto.module.extensions.UriExtensions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageUtils {

    public static final String TAG = "ImageUtils";

    /**
     * With inJustDecodeBounds set, decodeStream reads only the header and fills outWidth and
     * outHeight without allocating pixels; if no stream opens, the options come back undecoded.
     */
    public static BitmapFactory.Options loadBitmapOptions(Context context, Uri uri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        UriExtensions extensions = new UriExtensions(uri);
        InputStream is = extensions.toInputStream(context);
        if (is != null) {
            BitmapFactory.decodeStream(is, null, options);
            try {
                is.close();
            } catch (IOException e) {
            }
        }
        return options;
    }

    /**
     * Orientation exif info<br/>
     * 1: TOP_LEFT<br/>
     * 2: TOP_RIGHT<br/>
     * 3: BOTTOM_RIGHT<br/>
     * 4: BOTTOM_LEFT<br/>
     * 5: LEFT_TOP<br/>
     * 6: RIGHT_TOP: isRotated<br/>
     * 7: RIGHT_BOTTOM: isRotated<br/>
     * 8: LEFT_BOTTOM: isRotated<br/>
     */
    public static int loadOrientationExifInfo(Context context, Uri uri) {
        // ORIENTATION_NORMAL is the result whenever the tag is absent or any step of the lookup
        // fails.
        int orientation = ExifInterface.ORIENTATION_NORMAL;

        try {
            Uri sourceUri = uri;
            // Make sure the permission ACCESS_MEDIA_LOCATION is granted,
            // needed by the method MediaStore.setRequireOriginal(uri).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Without the permission the URI is used as is, and the lookup still proceeds.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_MEDIA_LOCATION) == PermissionChecker.PERMISSION_GRANTED) {
                    sourceUri = MediaStore.setRequireOriginal(uri);
                }
            }
            UriExtensions extensions = new UriExtensions(sourceUri);
            try (InputStream sourceIs = extensions.toInputStream(context)) {
                if (sourceIs != null) {
                    // ExifInterface reads the tags straight from the stream, so content URIs work
                    // without a file path.
                    ExifInterface exif = new ExifInterface(sourceIs);
                    String value = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
                    if (value != null) {
                        // A malformed value throws into the catch below and leaves
                        // ORIENTATION_NORMAL; the stream is closed on every path.
                        orientation = Integer.parseInt(value);
                    }
                }
            }
        } catch (Exception e) {
        }

        return orientation;
    }

    public static Size getImageSize(Context context, Uri uri) {
        // query the image info
        ContentResolver resolver = context.getContentResolver();
        String[] projection = {
                MediaStore.Images.Media.WIDTH,
                MediaStore.Images.Media.HEIGHT,
                MediaStore.Images.Media.ORIENTATION
        };

        // A null cursor, an empty one (getInt then throws and is caught) or one lacking the size
        // columns leaves width or height at 0 and falls through to the decoding path below.
        Cursor cursor = resolver.query(uri, projection, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            int width = 0, height = 0;
            try {
                width = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.WIDTH));
                height = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.HEIGHT));
            } catch (Exception e) {
            }
            // A 0 in either column counts as an unknown size.
            if (width != 0 && height != 0) {
                // Size is known; find out whether it has to be swapped
                // because of the image orientation.
                boolean needQueryOrientationFromExif = false;
                boolean isRotated = false;
                try {
                    if (!cursor.isNull(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.ORIENTATION))) {
                        int value = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.ORIENTATION));
                        // Only quarter turns swap axes: a 4000 x 3000 entry with orientation 90
                        // gives Size(3000, 4000), while 0 or 180 keeps Size(4000, 3000).
                        isRotated = (value == 90 || value == 270);
                    } else {
                        needQueryOrientationFromExif = true;
                    }
                } catch (Exception e) {
                    // A missing or null orientation column is not taken as unrotated; the EXIF tag
                    // decides instead.
                    needQueryOrientationFromExif = true;
                }
                if (needQueryOrientationFromExif) {
                    int exifOrientation = loadOrientationExifInfo(context, uri);
                    // TRANSPOSE and TRANSVERSE also swap the axes.
                    isRotated = (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90
                            || exifOrientation == ExifInterface.ORIENTATION_ROTATE_270
                            || exifOrientation == ExifInterface.ORIENTATION_TRANSPOSE
                            || exifOrientation == ExifInterface.ORIENTATION_TRANSVERSE);
                }
                // The cursor is closed on both branches before either returning or falling through
                // to the decode path.
                cursor.close();

                if (isRotated) {
                    return new Size(height, width);
                } else {
                    return new Size(width, height);
                }
            } else {
                cursor.close();
            }
        }

        // load and decode the image
        BitmapFactory.Options options = loadBitmapOptions(context, uri);

        // load the orientation exif info of the image
        int exifOrientation = loadOrientationExifInfo(context, uri);

        // Here the size comes from the decoded header and the orientation from EXIF; the same four
        // EXIF values swap the axes, so a 4000 x 3000 header with ROTATE_90 gives Size(3000,
        // 4000).
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90
                || exifOrientation == ExifInterface.ORIENTATION_ROTATE_270
                || exifOrientation == ExifInterface.ORIENTATION_TRANSPOSE
                || exifOrientation == ExifInterface.ORIENTATION_TRANSVERSE) {
            return new Size(options.outHeight, options.outWidth);
        } else {
            return new Size(options.outWidth, options.outHeight);
        }
    }

    public static Bitmap getBitmapFromAsset(Context context, String strName) {
        try {
            try (InputStream is = context.getAssets().open(strName)) {
                // decodeStream can also return null for data it cannot decode; try-with-resources
                // closes the asset stream in every case.
                return BitmapFactory.decodeStream(is);
            }
        } catch (Exception e) {
            Log.e(TAG, "getBitmapFromAsset failed", e);
            return null;
        }
    }

    /**
     * Returns the URI of the inserted entry, or null when compressing throws.
     */
    public static Uri saveBitmapToGallery(Context context, Bitmap bitmap, String extension) {
        Uri contentUri = GalleryUtils.createImageUri(context, extension);
        UriExtensions extensions = new UriExtensions(contentUri);
        OutputStream stream = extensions.toOutputStream(context);
        if (stream != null) {
            try {
                if (FileUtils.PNG_EXTENSION.equalsIgnoreCase(extension)) {
                    // Quality 100 matters only for JPEG, since PNG is lossless and ignores it; the
                    // extension check is case-insensitive, so ".PNG" also selects PNG.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                } else if (FileUtils.JPG_EXTENSION.equalsIgnoreCase(extension)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                }
            } catch (Exception e) {
                return null;
            }

            try {
                stream.close();
            } catch (Exception e) {
            }
        }
        return contentUri;
    }
}
