package com.draveto.module.editview.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.draveto.module.editview.BaseLoader;

import java.io.InputStream;

/**
 * An image kept twice: the full-resolution origin (decoded from its uri only when first asked
 * for) and a thumbnail sized for display, which its loader remakes from the origin.
 */
public class LazyImage {

    private final Uri uri;
    private final int width;
    private final int height;
    private volatile Bitmap originBitmap;
    private volatile Bitmap thumbBitmap;
    /**
     * Longest side the image was last shown at, recorded while drawing; 0 until then.
     */
    private volatile int displaySize;

    private final BaseLoader loader = new BaseLoader() {
        @Override
        public void loadInfo(Context context) {
            loadThumbBitmap(context);
        }
    };

    public LazyImage(Bitmap bitmap) {
        this.uri = null;
        this.originBitmap = bitmap;
        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();
    }

    /**
     * Reads only the image size now; the pixels are decoded when the origin is first needed.
     */
    public LazyImage(Context context, Uri uri) {
        this.uri = uri;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(context, options);
        this.width = Math.max(options.outWidth, 1);
        this.height = Math.max(options.outHeight, 1);
    }

    private Bitmap decode(Context context, BitmapFactory.Options options) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            return null;
        }
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public synchronized Bitmap getOriginBitmap(Context context) {
        if (originBitmap == null && uri != null) {
            originBitmap = decode(context, null);
        }
        return originBitmap;
    }

    public void setOriginBitmap(Bitmap originBitmap) {
        this.originBitmap = originBitmap;
    }

    public Bitmap getThumbBitmap() {
        return thumbBitmap;
    }

    public void setThumbBitmap(Bitmap thumbBitmap) {
        this.thumbBitmap = thumbBitmap;
    }

    public void setDisplaySize(int displaySize) {
        this.displaySize = displaySize;
    }

    public BaseLoader getLoader() {
        return loader;
    }

    /**
     * Scales the origin down so its longest side is the display size (never up); the origin
     * itself serves when no smaller size is known.
     */
    private void loadThumbBitmap(Context context) {
        Bitmap origin = getOriginBitmap(context);
        if (origin == null) {
            return;
        }
        float scale = (float) displaySize / Math.max(origin.getWidth(), origin.getHeight());
        if (displaySize <= 0 || scale >= 1) {
            thumbBitmap = origin;
        } else {
            thumbBitmap = Bitmap.createScaledBitmap(origin,
                    Math.max(1, Math.round(origin.getWidth() * scale)),
                    Math.max(1, Math.round(origin.getHeight() * scale)), true);
        }
    }
}
