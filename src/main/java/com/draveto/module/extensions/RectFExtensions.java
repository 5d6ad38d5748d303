package com.draveto.module.extensions;

import android.graphics.Rect;
import android.graphics.RectF;

public class RectFExtensions {

    private final RectF rectF;

    public RectFExtensions(RectF rectF) {
        this.rectF = rectF;
    }

    /**
     * Rounds outwards, so the int rect covers the whole float rect.
     */
    public Rect toRect() {
        Rect rect = new Rect();
        rectF.roundOut(rect);
        return rect;
    }
}
