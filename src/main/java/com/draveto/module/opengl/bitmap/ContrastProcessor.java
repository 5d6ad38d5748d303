/*
 * Gives BaseProcessor a colour matrix that scales red, green and blue by the value and re-centres
 * them with an offset, leaving alpha untouched.
 */
package com.draveto.module.opengl.bitmap;

import android.graphics.Bitmap;
import android.graphics.ColorMatrix;

/**
 * Contrast as a factor about mid-grey: 0 is flat grey, 1 unchanged, larger values stronger.
 */
public class ContrastProcessor extends BaseProcessor {

    public ContrastProcessor(Bitmap source) {
        super(source);
    }

    @Override
    public float getDefaultValue() {
        return 1f;
    }

    @Override
    protected ColorMatrix getColorMatrix(float value) {
        // Keeps 128 in place: value 2 gives an offset of -128, so 128 maps to 2*128-128 = 128,
        // while 200 maps to 272 and 50 to -28.
        float offset = 128 * (1 - value);
        return new ColorMatrix(new float[]{
                value, 0, 0, 0, offset,
                0, value, 0, 0, offset,
                0, 0, value, 0, offset,
                0, 0, 0, 1, 0});
    }
}
