/*
 * Abstract drawable content with a size: subclasses report width and height, draw onto a canvas,
 * list their loaders and copy themselves, and getContentRect builds an origin-based rectangle from
 * those sizes.
 */
package com.draveto.module.editview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.List;

public abstract class BaseContent {

    public abstract int getContentWidth();

    public abstract int getContentHeight();

    public RectF getContentRect() {
        return new RectF(0, 0, getContentWidth(), getContentHeight());
    }

    public abstract int draw(
            Canvas canvas,
            Paint paint,
            int flags,
            Context context);

    public abstract List<BaseLoader> getLoaderList();

    public abstract BaseContent clone();
}
