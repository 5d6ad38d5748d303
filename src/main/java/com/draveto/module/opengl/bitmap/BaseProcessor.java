package com.draveto.module.opengl.bitmap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.AsyncTask;

/**
 * Applies a colour adjustment to a copy of one bitmap; the source stays untouched, so every value
 * starts again from it. Alpha is kept, so a cut-out stays cut out.
 */
public abstract class BaseProcessor {

    public interface OnTaskDoneListener {
        void onTaskDone(Bitmap result);
    }

    private final Bitmap source;
    private volatile float currentValue;
    private volatile boolean alive = false;
    private OnTaskDoneListener onTaskDoneListener;

    public BaseProcessor(Bitmap source) {
        this.source = source;
        this.currentValue = getDefaultValue();
    }

    public abstract float getDefaultValue();

    protected abstract ColorMatrix getColorMatrix(float value);

    public void onCreate() {
        alive = true;
    }

    /**
     * Results still pending are no longer handed to the listener.
     */
    public void onDestroy() {
        alive = false;
    }

    public void setOnTaskDoneListener(OnTaskDoneListener onTaskDoneListener) {
        this.onTaskDoneListener = onTaskDoneListener;
    }

    public float getCurrentValue() {
        return currentValue;
    }

    /**
     * Works off the UI thread and calls the listener there; a value already overtaken by a newer
     * one is skipped.
     */
    public void changeValue(final float value) {
        currentValue = value;
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            if (value != currentValue || !alive) {
                return;
            }
            Bitmap result = apply(value);
            OnTaskDoneListener listener = onTaskDoneListener;
            if (alive && listener != null) {
                listener.onTaskDone(result);
            }
        });
    }

    public Bitmap syncChangeValue(float value) {
        currentValue = value;
        return apply(value);
    }

    private Bitmap apply(float value) {
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(getColorMatrix(value)));
        new Canvas(result).drawBitmap(source, 0, 0, paint);
        return result;
    }
}
