/*
 * Tracks a two-finger twist from raw touch events and reports its begin, each move and its end to
 * the listener. The listener reads the angle and focus point back from this object. A rotation
 * starts only when a second finger goes down, and it ends when any finger lifts or the gesture is
 * cancelled. Only the first two pointers by index are used, even when more fingers are down.
 */
package com.draveto.module.editview.detector;

import android.view.MotionEvent;

/**
 * Two-finger rotation: the angle, in degrees and counter-clockwise on screen, between the line
 * through the first two fingers now and where it was when the second finger went down.
 */
public class RotationGestureDetector {

    private final AllGestureDetector.OnGestureListener listener;
    private boolean inProgress = false;
    private float startAngle;
    private float angle;
    private float focusX;
    private float focusY;

    public RotationGestureDetector(AllGestureDetector.OnGestureListener listener) {
        this.listener = listener;
    }

    public float getAngle() {
        return angle;
    }

    public float getFocusX() {
        return focusX;
    }

    public float getFocusY() {
        return focusY;
    }

    public void onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // A third finger going down does not restart a rotation that is already in
                // progress.
                if (!inProgress && event.getPointerCount() == 2) {
                    startAngle = lineAngle(event);
                    angle = 0;
                    inProgress = true;
                    listener.onRotationBegin(this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (inProgress && event.getPointerCount() >= 2) {
                    // Example: start at 10°, now at 200°. Then (10 - 200) % 360 = -190, which is
                    // below -180, so the angle becomes 170.
                    float delta = (startAngle - lineAngle(event)) % 360;
                    // Kept within -180..180, so crossing the atan2 seam does not jump a turn.
                    angle = delta > 180 ? delta - 360 : delta < -180 ? delta + 360 : delta;
                    // The focus is the midpoint of the first two pointers. After the rotation ends
                    // it keeps the value from the last move.
                    focusX = (event.getX(0) + event.getX(1)) / 2;
                    focusY = (event.getY(0) + event.getY(1)) / 2;
                    listener.onRotation(this);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (inProgress) {
                    inProgress = false;
                    listener.onRotationEnd(this);
                }
                break;
        }
    }

    private static float lineAngle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(
                event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }
}
