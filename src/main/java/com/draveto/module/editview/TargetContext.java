/*
 * Holds the state that every layer's draw reads for one render target: its pixel size, flags for
 * what to draw, shared paints and the edit handle icons. toEditView and toFile replace the flags
 * outright instead of adding to them. Switching to file export therefore turns off both border and
 * handles, and switching back drops the file flag. Flags are tested as bit masks, so hasFlag is
 * true when any bit of its argument is set.
 */
package com.draveto.module.editview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * The render target: its size, what is drawn on it (flags), the shared paints and the handle
 * icons. A new context draws neither border nor handles until toEditView is called.
 */
public class TargetContext {

    public static final int FLAG_BOUNDS = 0x0001;
    public static final int FLAG_CONTROLLER = 0x0002;
    /**
     * Export to a file: content is drawn from the full-resolution image.
     */
    public static final int FLAG_FILE = 0x0008;

    /**
     * Public fields with no checks. getTargetRect reads them on every call, and left at 0 they
     * give an empty rect.
     */
    public int targetWidth;
    public int targetHeight;

    private final Context context;
    private int flags = 0;
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Unlike the other paints this one is not final, because setBorderPaint can swap in a caller's
     * paint.
     */
    private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The handle icons start as null until callers set them.
     */
    private Bitmap deleteBitmap;
    private Bitmap cloneBitmap;
    private Bitmap scaleBitmap;
    private Bitmap flipBitmap;
    private Bitmap editBitmap;

    public TargetContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void toEditView() {
        flags = FLAG_BOUNDS | FLAG_CONTROLLER;
    }

    public void toFile() {
        flags = FLAG_FILE;
    }

    /**
     * Example: with flags FLAG_BOUNDS|FLAG_CONTROLLER, which is 3, hasFlag(FLAG_FILE) computes 3 &
     * 8 = 0 and returns false.
     */
    public boolean hasFlag(int flag) {
        return (flags & flag) != 0;
    }

    public boolean isBoundsEnable() {
        return hasFlag(FLAG_BOUNDS);
    }

    public boolean isControllerEnable() {
        return hasFlag(FLAG_CONTROLLER);
    }

    /**
     * A new rect is made on each call, so callers may change it freely.
     */
    public RectF getTargetRect() {
        return new RectF(0, 0, targetWidth, targetHeight);
    }

    public Paint getBitmapPaint() {
        return bitmapPaint;
    }

    public Paint getTextPaint() {
        return textPaint;
    }

    public Paint getBorderPaint() {
        return borderPaint;
    }

    public void setBorderPaint(Paint borderPaint) {
        this.borderPaint = borderPaint;
    }

    public Bitmap getDeleteBitmap() {
        return deleteBitmap;
    }

    public void setDeleteBitmap(Bitmap deleteBitmap) {
        this.deleteBitmap = deleteBitmap;
    }

    public Bitmap getCloneBitmap() {
        return cloneBitmap;
    }

    public void setCloneBitmap(Bitmap cloneBitmap) {
        this.cloneBitmap = cloneBitmap;
    }

    public Bitmap getScaleBitmap() {
        return scaleBitmap;
    }

    public void setScaleBitmap(Bitmap scaleBitmap) {
        this.scaleBitmap = scaleBitmap;
    }

    public Bitmap getFlipBitmap() {
        return flipBitmap;
    }

    public void setFlipBitmap(Bitmap flipBitmap) {
        this.flipBitmap = flipBitmap;
    }

    public Bitmap getEditBitmap() {
        return editBitmap;
    }

    public void setEditBitmap(Bitmap editBitmap) {
        this.editBitmap = editBitmap;
    }
}
