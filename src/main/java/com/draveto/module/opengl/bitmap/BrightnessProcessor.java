/*
 * Gives BaseProcessor a colour matrix that shifts red, green and blue by one shared offset and
 * leaves alpha alone.
 */
package com.draveto.module.opengl.bitmap;

import android.graphics.Bitmap;
import android.graphics.ColorMatrix;

/**
 * Brightness from -1 (black) through 0 (unchanged) to 1 (white): adds value * 255 to each channel.
 */
public class BrightnessProcessor extends BaseProcessor {

    public BrightnessProcessor(Bitmap source) {
        super(source);
    }

    @Override
    public float getDefaultValue() {
        return 0f;
    }

    @Override
    protected ColorMatrix getColorMatrix(float value) {
        // Scales the value to the 0–255 channel range: 0.5 gives an offset of 127.5, so a channel
        // of 100 becomes 227.5.
        float offset = value * 255;
        return new ColorMatrix(new float[]{
                1, 0, 0, 0, offset,
                0, 1, 0, 0, offset,
                0, 0, 1, 0, offset,
                0, 0, 0, 1, 0});
    }
}
