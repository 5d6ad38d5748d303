/*
 * Fills, in one solid colour, the area the source rect covers on the target. It uses its own paint
 * instead of the context's shared paints.
 */
package com.draveto.module.editview.background;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.draveto.module.editview.EditInfo;
import com.draveto.module.editview.TargetContext;
import com.draveto.module.editview.common.ActionResult;

public class ColorBackground extends BaseBackground {

    private final Paint paint = new Paint();

    public ColorBackground(int color) {
        paint.setColor(color);
    }

    @Override
    public void draw(Canvas canvas, EditInfo editInfo, TargetContext targetContext, ActionResult actionResult) {
        canvas.drawRect(getTargetRect(editInfo, targetContext), paint);
    }
}
