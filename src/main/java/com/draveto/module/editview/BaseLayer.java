/*
 * Base for one layer in the edit stack kept by EditInfo. It holds a name, touch and focus flags
 * and a transparency value, and declares the drawing and gesture callbacks that EditInfo and
 * EditView call. Only draw is abstract; every other hook does nothing by default. The touch-down
 * and drag hooks return false, so a layer ignores touches unless it overrides them, and the loader
 * list is empty.
 */
package com.draveto.module.editview;

import android.graphics.Canvas;
import android.view.MotionEvent;

import com.draveto.module.editview.common.ActionResult;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseLayer {

    protected String name;

    /**
     * EditInfo.onDown skips a layer whose flag is false, so it can never become the pressed layer
     * through its own onDown.
     */
    protected boolean touchable = true;
    /**
     * EditInfo treats the first focused layer in its list as the focus layer, and setFocusLayer
     * keeps at most one flag set.
     */
    protected boolean focused = false;

    /**
     * Starts at 100; the setter applies no range check, so subclasses must cope with any int.
     */
    protected int transparency = 100;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    public boolean isFocused() {
        return focused;
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    public boolean isTouchable() {
        return touchable;
    }

    public void setTransparency(int transparency) {
        this.transparency = transparency;
    }

    public int getTransparency() {
        return transparency;
    }

    public abstract void draw(Canvas canvas, EditInfo editInfo, TargetContext targetContext, ActionResult actionResult);

    /**
     * EditInfo calls this only on the focus layer, after restoring the canvas, so what it draws is
     * not clipped to the source area.
     */
    public void drawFocusItem(Canvas canvas, EditInfo editInfo, TargetContext targetContext, ActionResult actionResult) {
    }

    public List<BaseLoader> getLoaderList() {
        return new ArrayList<>();
    }

    /**
     * Called by EditInfo.setAspectRatio before the new size is stored, with the old and the new
     * source width and height.
     */
    public void onAspectRatioChanged(float oldWidth, float oldHeight, float newWidth, float newHeight) {

    }

    /**
     * Coordinates are view pixels from the MotionEvent; returning true claims the gesture, and
     * EditView then sends that gesture's later callbacks to this layer.
     */
    public boolean onDown(float x, float y, EditInfo editInfo, TargetContext targetContext) {
        return false;
    }

    /**
     * Asked only of the focus layer, and before any layer's onDown, so a focus layer's handles win
     * over layers drawn above it.
     */
    public boolean onDownFocusItem(float x, float y, EditInfo editInfo, TargetContext targetContext) {
        return false;
    }

    public boolean onDrag(
            MotionEvent e1,
            MotionEvent e2,
            float distanceX,
            float distanceY,
            EditInfo editInfo,
            TargetContext targetContext) {
        return false;
    }

    public void onScale(float focusX, float focusY, float scaleFactor, EditInfo editInfo, TargetContext targetContext) {

    }

    public void onRotation(float focusX, float focusY, float angle, EditInfo editInfo, TargetContext targetContext) {

    }

    public void onDoubleTap(EditInfo editInfo, TargetContext targetContext) {

    }

    public void onSingleTap(EditInfo editInfo, TargetContext targetContext) {

    }

    public void onLongPress(EditInfo editInfo, TargetContext targetContext) {

    }

    public void onUp(EditInfo editInfo, TargetContext targetContext) {

    }

    public void onRotationEnd(EditInfo editInfo, TargetContext targetContext) {

    }

    public void onRotationBegin(EditInfo editInfo, TargetContext targetContext) {

    }
}
