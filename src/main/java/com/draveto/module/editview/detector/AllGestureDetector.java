/*
 * Feeds each touch event to three detectors in a fixed order: pinch scale first, then two-finger
 * rotation when enabled, then the platform GestureDetector. Their callbacks are mapped onto one
 * listener. Scrolls become onDrag with the current pointer count, and confirmed single taps become
 * onSingleTap. Every up or cancel ends with onUp after the detectors have seen it. The rotation
 * detector reports to the same listener directly.
 */
package com.draveto.module.editview.detector;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * One touch entry for taps, drags, flings, pinch scale, two-finger rotation and long press.
 * Long press and rotation are off until enabled.
 */
public class AllGestureDetector {

    public interface OnGestureListener {
        void onDown(MotionEvent e);

        boolean onDrag(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY, int pointerCount);

        boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);

        boolean onScale(ScaleGestureDetector detector);

        boolean onDoubleTap(MotionEvent e);

        boolean onSingleTap(MotionEvent e);

        void onRotation(RotationGestureDetector detector);

        void onRotationEnd(RotationGestureDetector detector);

        void onRotationBegin(RotationGestureDetector detector);

        void onLongPress(MotionEvent e);

        void onUp(MotionEvent e);
    }

    private final OnGestureListener listener;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleGestureDetector;
    private final RotationGestureDetector rotationGestureDetector;
    /**
     * Stays off until enableRotate is called, and nothing here turns it off again.
     */
    private boolean rotateEnabled = false;

    public AllGestureDetector(Context context, final OnGestureListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                listener.onDown(e);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return listener.onDrag(e1, e2, distanceX, distanceY, e2.getPointerCount());
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return listener.onFling(e1, e2, velocityX, velocityY);
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return listener.onSingleTap(e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return listener.onDoubleTap(e);
            }

            @Override
            public void onLongPress(MotionEvent e) {
                listener.onLongPress(e);
            }
        });
        // Long press is off by default, so holding a finger still never fires onLongPress;
        // enableLongPress turns it on.
        gestureDetector.setIsLongpressEnabled(false);
        scaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                return listener.onScale(detector);
            }
        });
        rotationGestureDetector = new RotationGestureDetector(listener);
    }

    public void enableLongPress() {
        gestureDetector.setIsLongpressEnabled(true);
    }

    public void enableRotate() {
        rotateEnabled = true;
    }

    /**
     * Consumes every event, so the whole gesture after a down keeps coming here.
     */
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees each event first, so for one move event onScale is called before
        // onDrag.
        scaleGestureDetector.onTouchEvent(event);
        // Until enableRotate is called the rotation detector receives no events. Once enabled, it
        // can begin only at a later second-finger down.
        if (rotateEnabled) {
            rotationGestureDetector.onTouchEvent(event);
        }
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // onUp comes after the detectors, so a fling ending on this up reaches the listener before
        // onUp does.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            listener.onUp(event);
        }
        return true;
    }
}
