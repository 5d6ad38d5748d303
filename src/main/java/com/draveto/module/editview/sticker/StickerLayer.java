/*
 * Draws one piece of content through a per-layer user matrix laid over the editor's
 * source-to-target mapping, and turns touch gestures into edits of that matrix. A touch-down runs
 * onDown or onDownFocusItem, which hit-test the transformed content or its corner control icons
 * and record the result in pressedItem. Later drag, scale, rotation and single-tap callbacks read
 * pressedItem to move, scale, rotate, delete, clone or run the custom action. The user matrix maps
 * content coordinates into source space, and the editor matrix maps source space onto the target.
 * The flags bitmask decides which corner icons are drawn and hit-tested.
 */
package com.draveto.module.editview.sticker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.view.MotionEvent;

import com.draveto.module.editview.BaseContent;
import com.draveto.module.editview.BaseLayer;
import com.draveto.module.editview.BaseLoader;
import com.draveto.module.editview.EditInfo;
import com.draveto.module.editview.TargetContext;
import com.draveto.module.editview.common.ActionResult;
import com.draveto.module.editview.content.image.ImageContent;
import com.draveto.module.extensions.MatrixExtensions;
import com.draveto.module.extensions.RectFExtensions;
import com.draveto.module.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class StickerLayer extends BaseLayer {
    /**
     * Bits combined in flags. Each bit enables one corner control, both its drawing in
     * drawFocusItem and its hit-test in onDownFocusItem.
     */
    public static final int FLAG_ENABLE_DELETE = 0x0002;
    public static final int FLAG_ENABLE_SCALE = 0x0004;
    public static final int FLAG_ENABLE_CLONE = 0x0008;
    public static final int FLAG_ENABLE_CUSTOM = 0x0010;
    public static final String TAG = "StickerLayer";
    /**
     * Written by onDown and onDownFocusItem and read by every gesture handler below. It keeps its
     * last value until the next touch-down changes it.
     */
    PressedItem pressedItem = PressedItem.NONE;
    /**
     * Maps content coordinates (0..contentWidth, 0..contentHeight) into source space. Drawing,
     * hit-testing and gestures all apply it before the source-to-target matrix.
     */
    Matrix userMatrix = new Matrix();
    BaseContent baseContent;
    /**
     * Part of the current rotation gesture's cumulative angle already applied to userMatrix.
     * onRotationBegin resets it, so each gesture's running total is turned into increments.
     */
    private float lastRotateAngel = 0f;
    /**
     * All four corner controls start enabled.
     */
    private int flags = FLAG_ENABLE_DELETE | FLAG_ENABLE_SCALE | FLAG_ENABLE_CLONE | FLAG_ENABLE_CUSTOM;

    public StickerLayer(BaseContent baseContent) {
        super();
        this.baseContent = baseContent;
    }

    public BaseContent getContent() {
        return baseContent;
    }

    @Override
    public void draw(Canvas canvas, EditInfo editInfo, TargetContext targetContext, ActionResult result) {
        // save and restore keep both concatenated matrices from leaking into later drawing on the
        // same canvas.
        canvas.save();
        // Concatenating the target matrix first and the user matrix second makes a point go
        // through userMatrix first, giving content to source to target.
        canvas.concat(editInfo.getSourceToTargetMatrix(targetContext));
        canvas.concat(userMatrix);

        int flag = 0;
        // When rendering to a file, the content is asked to draw at origin quality.
        if (targetContext.hasFlag(TargetContext.FLAG_FILE)) {
            flag |= ImageContent.FLAG_ORIGIN;
        }
        Paint usePaint = getPaint(targetContext);
        // Transparency is a percentage turned into alpha with integer math, e.g. 50 gives
        // 255*50/100 = 127. The paint comes from targetContext, so alpha is set back to opaque
        // afterwards for its next user.
        usePaint.setAlpha(255 * transparency / 100);
        baseContent.draw(canvas, usePaint, flag, targetContext.getContext());
        usePaint.setAlpha(255);

        canvas.restore();
    }

    @Override
    public void drawFocusItem(Canvas canvas, EditInfo editInfo, TargetContext targetContext, ActionResult result) {
        // postConcat in this order gives the same content to source to target chain as draw. The
        // four mapped corners form a quad that may be rotated, so the border is drawn as four
        // lines rather than a rectangle.
        Matrix targetMatrix = new Matrix();
        targetMatrix.postConcat(userMatrix);
        targetMatrix.postConcat(editInfo.getSourceToTargetMatrix(targetContext));

        MatrixExtensions matrixExtensions = new MatrixExtensions(targetMatrix);

        PointF left_top = matrixExtensions.mapPoint(0, 0);
        PointF right_top = matrixExtensions.mapPoint(baseContent.getContentWidth(), 0);
        PointF right_bottom = matrixExtensions.mapPoint(baseContent.getContentWidth(), baseContent.getContentHeight());
        PointF left_bottom = matrixExtensions.mapPoint(0, baseContent.getContentHeight());

        if (targetContext.isBoundsEnable()) {
            canvas.drawLine(left_top.x, left_top.y, right_top.x, right_top.y, targetContext.getBorderPaint());
            canvas.drawLine(right_top.x, right_top.y, right_bottom.x, right_bottom.y, targetContext.getBorderPaint());
            canvas.drawLine(right_bottom.x, right_bottom.y, left_bottom.x, left_bottom.y, targetContext.getBorderPaint());
            canvas.drawLine(left_bottom.x, left_bottom.y, left_top.x, left_top.y, targetContext.getBorderPaint());
        }

        // Each icon is centred on its corner by subtracting half its size: delete at top-left,
        // clone at top-right, custom at bottom-left, scale at bottom-right.
        if (targetContext.isControllerEnable()) {
            if (isDeleteEnable()) {
                Bitmap deleteIcon = targetContext.getDeleteBitmap();
                canvas.drawBitmap(
                        deleteIcon,
                        left_top.x - deleteIcon.getWidth() / 2f,
                        left_top.y - deleteIcon.getHeight() / 2f,
                        targetContext.getBitmapPaint());
            }

            if (isCloneEnable()) {
                Bitmap cloneIcon = targetContext.getCloneBitmap();
                canvas.drawBitmap(
                        cloneIcon,
                        right_top.x - cloneIcon.getWidth() / 2f,
                        right_top.y - cloneIcon.getHeight() / 2f,
                        targetContext.getBitmapPaint());
            }

            if (isCustomEnable()) {
                Bitmap customIcon = getCustomBitmap(targetContext);
                canvas.drawBitmap(
                        customIcon,
                        left_bottom.x - customIcon.getWidth() / 2f,
                        left_bottom.y - customIcon.getHeight() / 2f,
                        targetContext.getBitmapPaint());
            }

            if (isScaleEnable()) {
                Bitmap scaleIcon = targetContext.getScaleBitmap();
                canvas.drawBitmap(
                        scaleIcon,
                        right_bottom.x - scaleIcon.getWidth() / 2f,
                        right_bottom.y - scaleIcon.getHeight() / 2f,
                        targetContext.getBitmapPaint());
            }
        }
    }

    /**
     * Image content draws with the bitmap paint; any other content uses the text paint.
     */
    private Paint getPaint(TargetContext targetContext) {
        if (this.baseContent instanceof ImageContent) {
            return targetContext.getBitmapPaint();
        } else {
            return targetContext.getTextPaint();
        }
    }

    /**
     * Image content shows the flip icon in the custom slot; other content shows the edit icon.
     */
    private Bitmap getCustomBitmap(TargetContext targetContext) {
        if (this.baseContent instanceof ImageContent) {
            return targetContext.getFlipBitmap();
        } else {
            return targetContext.getEditBitmap();
        }
    }

    /**
     * Image content flips itself in place; other content hands this layer to editInfo for text
     * editing.
     */
    private void doCustomAction(EditInfo editInfo) {
        if (this.baseContent instanceof ImageContent) {
            // 翻转
            ((ImageContent) this.baseContent).flip();
        } else {
            editInfo.onEditTextClicked(this);
        }
    }

    @Override
    public boolean onDown(float eventX, float eventY, EditInfo editInfo, TargetContext targetContext) {
        // The content rectangle is transformed into target space as a path, so containment is
        // exact even when the sticker is rotated.
        Path path = new Path();
        path.addRect(0, 0, this.baseContent.getContentWidth(), this.baseContent.getContentHeight(), Path.Direction.CW);

        Matrix targetMatrix = new Matrix();
        targetMatrix.postConcat(userMatrix);
        targetMatrix.postConcat(editInfo.getSourceToTargetMatrix(targetContext));

        Path transformedPath = new Path();
        path.transform(targetMatrix, transformedPath);
        RectF bounds = new RectF();
        transformedPath.computeBounds(bounds, true);

        Region region = new Region();
        // Region.setPath needs a clip region, so the path's bounds, turned into an integer rect,
        // serve as the clip.
        region.setPath(transformedPath, new Region(new RectFExtensions(bounds).toRect()));

        // Event coordinates are truncated to int for the region test, and pressedItem becomes
        // LAYER or NONE to match the result.
        if (region.contains((int) eventX, (int) eventY)) {
            pressedItem = PressedItem.LAYER;
            return true;
        } else {
            pressedItem = PressedItem.NONE;
            return false;
        }
    }

    @Override
    public boolean onDownFocusItem(float eventX, float eventY, EditInfo editInfo, TargetContext targetContext) {
        Matrix targetMatrix = new Matrix();
        targetMatrix.postConcat(userMatrix);
        targetMatrix.postConcat(editInfo.getSourceToTargetMatrix(targetContext));

        MatrixExtensions matrixExtensions = new MatrixExtensions(targetMatrix);

        PointF left_top = matrixExtensions.mapPoint(0, 0);
        PointF right_top = matrixExtensions.mapPoint(baseContent.getContentWidth(), 0);
        PointF right_bottom = matrixExtensions.mapPoint(baseContent.getContentWidth(), baseContent.getContentHeight());
        PointF left_bottom = matrixExtensions.mapPoint(0, baseContent.getContentHeight());

        // Each hit box reaches a full icon width and height on every side of its corner, e.g. a 40
        // px icon gives an 80x80 box. Boxes are tested in the order delete, clone, custom, scale,
        // and the first match wins where they overlap. If nothing matches, pressedItem is left
        // unchanged and false is returned.
        if (targetContext.isControllerEnable()) {
            if (isDeleteEnable()) {
                Bitmap deleteIcon = targetContext.getDeleteBitmap();
                RectF deleteRect = new RectF(
                        left_top.x - deleteIcon.getWidth(),
                        left_top.y - deleteIcon.getHeight(),
                        left_top.x + deleteIcon.getWidth(),
                        left_top.y + deleteIcon.getHeight());

                if (deleteRect.contains(eventX, eventY)) {
                    pressedItem = PressedItem.DELETE_ICON;
                    return true;
                }
            }

            if (isCloneEnable()) {
                Bitmap cloneIcon = targetContext.getCloneBitmap();
                RectF cloneRect = new RectF(
                        right_top.x - cloneIcon.getWidth(),
                        right_top.y - cloneIcon.getHeight(),
                        right_top.x + cloneIcon.getWidth(),
                        right_top.y + cloneIcon.getHeight());

                if (cloneRect.contains(eventX, eventY)) {
                    pressedItem = PressedItem.CLONE_ICON;
                    return true;
                }
            }

            if (isCustomEnable()) {
                Bitmap customIcon = getCustomBitmap(targetContext);
                RectF customRect = new RectF(
                        left_bottom.x - customIcon.getWidth(),
                        left_bottom.y - customIcon.getHeight(),
                        left_bottom.x + customIcon.getWidth(),
                        left_bottom.y + customIcon.getHeight());

                if (customRect.contains(eventX, eventY)) {
                    pressedItem = PressedItem.CUSTOM_ICON;
                    return true;
                }
            }

            if (isScaleEnable()) {
                Bitmap scaleIcon = targetContext.getScaleBitmap();
                RectF scaleRect = new RectF(
                        right_bottom.x - scaleIcon.getWidth(),
                        right_bottom.y - scaleIcon.getHeight(),
                        right_bottom.x + scaleIcon.getWidth(),
                        right_bottom.y + scaleIcon.getHeight());

                if (scaleRect.contains(eventX, eventY)) {
                    pressedItem = PressedItem.SCALE_ICON;
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean onDrag(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY, EditInfo editInfo, TargetContext targetContext) {
        // Dragging a layer that isn't focused focuses it first.
        if (!focused) {
            editInfo.setFocusLayer(this);
        }

        Matrix sourceToTargetMatrix = editInfo.getSourceToTargetMatrix(targetContext);
        switch (pressedItem) {
            case LAYER:
                // Dividing by the target scale turns screen pixels into source units, which is the
                // space userMatrix outputs. For example, a target scale of 2 and a 10 px drag move
                // the layer 5 units.
                float moveX = (float) (distanceX / new MatrixExtensions(sourceToTargetMatrix).getXScale());
                float moveY = (float) (distanceY / new MatrixExtensions(sourceToTargetMatrix).getYScale());
                userMatrix.postTranslate(moveX, moveY);
                break;
            case SCALE_ICON:
                // The finger position is mapped back into source space so it can be compared with
                // corners mapped by userMatrix alone.
                PointF newPoint = new MatrixExtensions(sourceToTargetMatrix).mapInvertPoint(e2.getX(), e2.getY());
                scaleAndRotate(newPoint, editInfo, targetContext);
                break;
        }

        // Returns false for every pressed item.
        return false;
    }

    @Override
    public void onScale(float x, float y, float scale, EditInfo editInfo, TargetContext targetContext) {
        super.onScale(x, y, scale, editInfo, targetContext);
        Matrix sourceToTargetMatrix = editInfo.getSourceToTargetMatrix(targetContext);

        switch (pressedItem) {
            case LAYER:
                // The gesture focus is mapped into source space, so the sticker scales about the
                // point between the fingers.
                PointF newPoint = new MatrixExtensions(sourceToTargetMatrix).mapInvertPoint(x, y);
                userMatrix.postScale(scale, scale, newPoint.x, newPoint.y);
                break;
        }
    }

    @Override
    public void onRotationBegin(EditInfo editInfo, TargetContext targetContext) {
        super.onRotationBegin(editInfo, targetContext);
        lastRotateAngel = 0f;
    }

    @Override
    public void onRotation(float x, float y, float angel, EditInfo editInfo, TargetContext targetContext) {
        super.onRotation(x, y, angel, editInfo, targetContext);
        Matrix sourceToTargetMatrix = editInfo.getSourceToTargetMatrix(targetContext);

        switch (pressedItem) {
            case LAYER:
                PointF newPoint = new MatrixExtensions(sourceToTargetMatrix).mapInvertPoint(x, y);
                // angel is the gesture's cumulative angle, so the difference from lastRotateAngel
                // is the new increment; 10 then 15 rotates by 5. Steps up to 0.01 degrees are
                // skipped without updating lastRotateAngel, so they add up until they pass the
                // threshold.
                float finalAngel = angel - lastRotateAngel;
                if (Math.abs(finalAngel) > 0.01) {
                    userMatrix.postRotate(-finalAngel, newPoint.x, newPoint.y);
                    lastRotateAngel = angel;
                }
                break;
        }
    }

    @Override
    public void onRotationEnd(EditInfo editInfo, TargetContext targetContext) {
        super.onRotationEnd(editInfo, targetContext);
    }

    @Override
    public void onSingleTap(EditInfo editInfo, TargetContext targetContext) {
        super.onSingleTap(editInfo, targetContext);
        // The tap acts on whatever the latest touch-down recorded.
        switch (pressedItem) {
            case LAYER:
                // Tapping the body toggles focus on and off.
                if (this.focused) {
                    editInfo.setFocusLayer(null);
                } else {
                    editInfo.setFocusLayer(this);
                }
                break;
            case DELETE_ICON:
                editInfo.deleteLayer(this);
                break;
            case CLONE_ICON:
                Matrix targetMatrix = new Matrix();
                targetMatrix.postConcat(userMatrix);
                targetMatrix.postConcat(editInfo.getSourceToTargetMatrix(targetContext));
                // The offset is 20 dp on screen divided by the combined x scale, which gives
                // content units. For example, a scale of 2 and dpToPx(20) = 60 give 30 units,
                // which shows as 60 px. The cast truncates it.
                float scaleX = (float) new MatrixExtensions(targetMatrix).getXScale();

                int offset = (int) (Utils.dpToPx(20) / scaleX);

                StickerLayer newLayer = new StickerLayer(this.baseContent.clone());
                // moveToRect with a same-sized rect is a pure translation by offset. Appending
                // userMatrix then places the clone where the original sits, shifted by offset
                // along the content's own axes.
                newLayer.moveToRect(offset, offset, offset + this.baseContent.getContentWidth(), offset + baseContent.getContentHeight());
                newLayer.postConcat(userMatrix);

                editInfo.addLayer(newLayer);
                editInfo.setFocusLayer(newLayer);

                break;
            case CUSTOM_ICON:
                doCustomAction(editInfo);
                break;
        }
    }

    private void scaleAndRotate(PointF newPoint, EditInfo editInfo, TargetContext targetContext) {
        // Uses userMatrix alone, so the corner, the centre and newPoint are all in source space.
        Matrix targetMatrix = new Matrix();
        targetMatrix.postConcat(userMatrix);
        MatrixExtensions matrixExtensions = new MatrixExtensions(targetMatrix);

        PointF right_bottom = matrixExtensions.mapPoint(baseContent.getContentWidth(), baseContent.getContentHeight());
        PointF origin = matrixExtensions.mapPoint(baseContent.getContentWidth() / 2f, baseContent.getContentHeight() / 2f);

        // The ratio is the finger's distance from the centre over the current corner's distance,
        // e.g. 150/100 = 1.5. The angle is the difference of their directions. Both are applied
        // about the centre, which moves the corner onto the finger, so the next drag works from
        // the new corner.
        float scaleRatio = (float) (calculateDistance(newPoint, origin) / calculateDistance(right_bottom, origin));
        float rotateAngel = (float) (calculateRotation(newPoint, origin) - calculateRotation(right_bottom, origin));

        userMatrix.postScale(scaleRatio, scaleRatio, origin.x, origin.y);
        userMatrix.postRotate(rotateAngel, origin.x, origin.y);
    }

    private double calculateDistance(PointF pointF1, PointF pointF2) {
        return calculateDistance(pointF1.x, pointF1.y, pointF2.x, pointF2.y);
    }

    /**
     * Euclidean distance, computed in double.
     */
    private double calculateDistance(float x1, float y1, float x2, float y2) {
        double x = (x1 - x2);
        double y = (y1 - y2);
        return Math.sqrt((x * x) + (y * y));
    }

    private double calculateRotation(PointF p1, PointF p2) {
        return calculateRotation(p1.x, p1.y, p2.x, p2.y);
    }

    /**
     * Direction of the vector from the second point to the first, in degrees within -180..180 from
     * atan2. Canvas y grows downward, so positive angles turn clockwise on screen.
     */
    private double calculateRotation(float x1, float y1, float x2, float y2) {
        return Math.toDegrees(Math.atan2(y1 - y2, x1 - x2));
    }

    @Override
    public List<BaseLoader> getLoaderList() {
        // Returns a new list, so callers can change it without touching the content's own list.
        return new ArrayList<>(this.baseContent.getLoaderList());
    }

    @Override
    public void onAspectRatioChanged(float oldWidth, float oldHeight, float newWidth, float newHeight) {
        // m1 and m2 fit the content, centred and aspect-preserving, into the old and new areas,
        // and p1 and p2 are those fitted rects. m3 maps p1 onto p2, moving and scaling the layer
        // the way its refitted content would. For example, content 100x100 in an old area of
        // 200x100 gives p1 (50,0,150,100); a new area of 100x200 gives p2 (0,50,100,150); m3 is a
        // translation by (-50,+50) at scale 1.
        Matrix m1 = new Matrix();
        m1.setRectToRect(
                new RectF(0, 0, this.baseContent.getContentWidth(), this.baseContent.getContentHeight()),
                new RectF(0, 0, oldWidth, oldHeight),
                Matrix.ScaleToFit.CENTER);

        Matrix m2 = new Matrix();
        m2.setRectToRect(
                new RectF(0, 0, this.baseContent.getContentWidth(), this.baseContent.getContentHeight()),
                new RectF(0, 0, newWidth, newHeight),
                Matrix.ScaleToFit.CENTER);

        /*  old -> p1 -> p2 -> new  */
        Matrix m3 = new Matrix();

        RectF p1 = new RectF(0, 0, this.baseContent.getContentWidth(), this.baseContent.getContentHeight());
        p1 = new MatrixExtensions(m1).mapRect(p1);

        RectF p2 = new RectF(0, 0, this.baseContent.getContentWidth(), this.baseContent.getContentHeight());
        p2 = new MatrixExtensions(m2).mapRect(p2);

        m3.setRectToRect(p1, p2, Matrix.ScaleToFit.CENTER);

        userMatrix.postConcat(m3);
    }

    /**
     * Scales about (x, y) in source coordinates, after the existing transform.
     */
    public void scale(float x, float y, float scale) {
        userMatrix.postScale(scale, scale, x, y);
    }

    /**
     * Replaces the whole user matrix instead of appending to it. CENTER keeps the content's aspect
     * ratio and centres it in the given rect.
     */
    public void moveToRect(int left, int top, float right, float bottom) {
        this.userMatrix.setRectToRect(
                new RectF(0, 0, this.baseContent.getContentWidth(), this.baseContent.getContentHeight()),
                new RectF(left, top, right, bottom),
                Matrix.ScaleToFit.CENTER);
    }

    /**
     * Appended after the existing user transform, so it acts in source space.
     */
    public void postConcat(Matrix matrix) {
        this.userMatrix.postConcat(matrix);
    }

    /**
     * Replaces the whole bitmask. For example, FLAG_ENABLE_DELETE | FLAG_ENABLE_SCALE hides both
     * the clone and custom controls.
     */
    public void setFlags(int flags) {
        this.flags = flags;
    }

    public boolean isDeleteEnable() {
        return (flags & FLAG_ENABLE_DELETE) != 0;
    }

    public boolean isScaleEnable() {
        return (flags & FLAG_ENABLE_SCALE) != 0;
    }

    public boolean isCloneEnable() {
        return (flags & FLAG_ENABLE_CLONE) != 0;
    }

    public boolean isCustomEnable() {
        return (flags & FLAG_ENABLE_CUSTOM) != 0;
    }

    /**
     * Which part of the layer the current touch started on. NONE makes every gesture handler do
     * nothing.
     */
    enum PressedItem {
        NONE,
        DELETE_ICON,
        SCALE_ICON,
        CLONE_ICON,
        CUSTOM_ICON,
        LAYER
    }
}
