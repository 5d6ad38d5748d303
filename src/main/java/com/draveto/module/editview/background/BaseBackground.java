package com.draveto.module.editview.background;

import android.graphics.RectF;

import com.draveto.module.editview.BaseLayer;
import com.draveto.module.editview.EditInfo;
import com.draveto.module.editview.TargetContext;
import com.draveto.module.extensions.MatrixExtensions;

/**
 * A layer at index 0 that covers the whole source rect; it takes no touches.
 */
public abstract class BaseBackground extends BaseLayer {

    public BaseBackground() {
        touchable = false;
    }

    /**
     * The source rect as it lands on the target.
     */
    protected RectF getTargetRect(EditInfo editInfo, TargetContext targetContext) {
        return new MatrixExtensions(editInfo.getSourceToTargetMatrix(targetContext))
                .mapRect(editInfo.getSourceRect());
    }
}
