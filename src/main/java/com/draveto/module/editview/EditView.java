/*
 * Custom view that shows an EditInfo and turns touches into layer gestures. Every touch goes to an
 * AllGestureDetector. On each down, EditInfo picks the layer that accepts it, and the drag, scale,
 * rotation, tap, long-press and up callbacks that follow go to that layer only, each followed by a
 * redraw. The view's TargetContext is sized in onSizeChanged and carries the icons and border
 * paint read from XML attributes in init. Each touch-up schedules a reload of all loaders 200 ms
 * later.
 */
package com.draveto.module.editview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.draveto.module.editview.common.ActionResult;
import com.draveto.module.editview.detector.AllGestureDetector;
import com.draveto.module.editview.detector.RotationGestureDetector;

public class EditView extends View implements View.OnTouchListener {

    private EditInfo editInfo;
    private TargetContext targetContext;
    /**
     * One ActionResult is reused by every onDraw.
     */
    private final ActionResult actionResult = new ActionResult();

    private AllGestureDetector gestureDetector;
    private final AllGestureDetector.OnGestureListener gestureListener = new AllGestureDetector.OnGestureListener() {

        // Set only in onDown; it stays null when no layer accepted the down or no EditInfo is set,
        // and the other callbacks then only redraw.
        private BaseLayer pressedLayer = null;

        @Override
        public void onDown(MotionEvent e) {
            pressedLayer = editInfo == null ? null : editInfo.onDown(e, targetContext);
            invalidate();
        }

        @Override
        public boolean onDrag(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY, int pointerCount) {
            if (pressedLayer != null) {
                pressedLayer.onDrag(e1, e2, -distanceX, -distanceY, editInfo, targetContext);
            }
            invalidate();
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (pressedLayer != null) {
                pressedLayer.onScale(detector.getFocusX(), detector.getFocusY(),
                        detector.getScaleFactor(), editInfo, targetContext);
            }
            invalidate();
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (pressedLayer != null) {
                pressedLayer.onDoubleTap(editInfo, targetContext);
            }
            invalidate();
            return true;
        }

        @Override
        public boolean onSingleTap(MotionEvent e) {
            if (pressedLayer != null) {
                pressedLayer.onSingleTap(editInfo, targetContext);
            }
            invalidate();
            return true;
        }

        @Override
        public void onRotation(RotationGestureDetector detector) {
            if (pressedLayer != null) {
                pressedLayer.onRotation(detector.getFocusX(), detector.getFocusY(),
                        detector.getAngle(), editInfo, targetContext);
            }
            invalidate();
        }

        @Override
        public void onRotationEnd(RotationGestureDetector detector) {
            if (pressedLayer != null) {
                pressedLayer.onRotationEnd(editInfo, targetContext);
            }
            invalidate();
        }

        @Override
        public void onRotationBegin(RotationGestureDetector detector) {
            if (pressedLayer != null) {
                pressedLayer.onRotationBegin(editInfo, targetContext);
            }
            invalidate();
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (pressedLayer != null) {
                pressedLayer.onLongPress(editInfo, targetContext);
            }
            invalidate();
        }

        @Override
        public void onUp(MotionEvent e) {
            if (pressedLayer != null) {
                pressedLayer.onUp(editInfo, targetContext);
            }
            invalidate();
            // Dropping the pending run before posting a new one means a burst of touch-ups
            // triggers one reload: ups at 0 and 150 ms give a single reload at about 350 ms.
            removeCallbacks(reloadRunnable);
            postDelayed(reloadRunnable, 200);
        }

        // A single instance is kept in a field so that removeCallbacks can find the runnable
        // posted earlier.
        private final Runnable reloadRunnable = new Runnable() {
            @Override
            public void run() {
                if (editInfo != null) {
                    // The listener runs on the background thread, so the redraw is posted to the
                    // UI thread.
                    editInfo.reload(getContext(), aBoolean -> postInvalidate());
                }
            }
        };
    };

    public EditView(Context context) {
        super(context);
        // Every constructor funnels into init; with null attributes all icons and the border
        // colour keep their defaults.
        init(null, 0);
    }

    public EditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public EditView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {

        targetContext = new TargetContext(getContext());
        // The target size stays unset here and is filled in by onSizeChanged once the view is laid
        // out.
        targetContext.toEditView();

        gestureDetector = new AllGestureDetector(getContext(), gestureListener);
        gestureDetector.enableLongPress();
        gestureDetector.enableRotate();
        setOnTouchListener(this);

        // Load attributes
        final TypedArray a = getContext().getTheme().obtainStyledAttributes(
                attrs, R.styleable.EditView, defStyle, 0);

        // The same pattern repeats for each icon: the default drawable applies unless the
        // attribute supplies a resource id, and the decoded bitmap goes into the TargetContext.
        int deleteId = R.drawable.editview_stick_delete;
        if (a.hasValue(R.styleable.EditView_delete_icon)) {
            deleteId = a.getResourceId(R.styleable.EditView_delete_icon, deleteId);
        }
        targetContext.setDeleteBitmap(BitmapFactory.decodeResource(getResources(), deleteId));

        int cloneId = R.drawable.editview_stick_clone;
        if (a.hasValue(R.styleable.EditView_clone_icon)) {
            cloneId = a.getResourceId(R.styleable.EditView_clone_icon, cloneId);
        }
        targetContext.setCloneBitmap(BitmapFactory.decodeResource(getResources(), cloneId));

        int scaleId = R.drawable.editview_stick_scale;
        if (a.hasValue(R.styleable.EditView_scale_icon)) {
            scaleId = a.getResourceId(R.styleable.EditView_scale_icon, scaleId);
        }
        targetContext.setScaleBitmap(BitmapFactory.decodeResource(getResources(), scaleId));

        int flipId = R.drawable.editview_stick_flip;
        if (a.hasValue(R.styleable.EditView_flip_icon)) {
            flipId = a.getResourceId(R.styleable.EditView_flip_icon, flipId);
        }
        targetContext.setFlipBitmap(BitmapFactory.decodeResource(getResources(), flipId));

        int editId = R.drawable.editview_stick_edit;
        if (a.hasValue(R.styleable.EditView_edit_icon)) {
            editId = a.getResourceId(R.styleable.EditView_edit_icon, editId);
        }
        targetContext.setEditBitmap(BitmapFactory.decodeResource(getResources(), editId));

        int borderColorId = android.R.color.holo_red_light;
        if (a.hasValue(R.styleable.EditView_border_color)) {
            // getResourceId returns the default when the attribute is not a resource reference, so
            // a literal colour value falls back to holo red.
            borderColorId = a.getResourceId(R.styleable.EditView_border_color, borderColorId);
        }
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(getResources().getColor(borderColorId));
        // The width is in raw pixels and does not scale with screen density.
        paint.setStrokeWidth(10);
        targetContext.setBorderPaint(paint);

        // Recycling the TypedArray must come after the last attribute read.
        a.recycle();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Keeping the target size equal to the view size lets EditInfo fit the source rectangle
        // into the whole view.
        targetContext.targetWidth = w;
        targetContext.targetHeight = h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing but the view's own background is drawn until setEditInfo is called.
        if (editInfo != null) {
            editInfo.draw(canvas, targetContext, actionResult);
        }
    }

    public void setEditInfo(EditInfo editInfo) {
        this.editInfo = editInfo;
        // Reload listeners call this from their worker thread.
        postInvalidate();
    }

    public EditInfo getEditInfo() {
        return editInfo;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The detector sees every event first; View.onTouchEvent runs only when the detector
        // returns false.
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
