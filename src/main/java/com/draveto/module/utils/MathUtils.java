/*
 * Plane geometry helpers for the distance and angle between two points; each PointF overload
 * passes its coordinates to the float version.
 */
package com.draveto.module.utils;

import android.graphics.PointF;

public class MathUtils {

    private final static String TAG = "MathUtils";

    public static double calculateDistance(PointF left, PointF right) {
        return calculateDistance(left.x, left.y, right.x, right.y);
    }

    public static double calculateDistance(float x1, float y1, float x2, float y2) {
        double dx = x1 - x2;
        double dy = y1 - y2;
        // Example: (3,4) and (0,0) give dx 3, dy 4, distance 5.
        return Math.sqrt(dx * dx + dy * dy);
    }

    public static double calculateRotation(PointF left, PointF right) {
        return calculateRotation(left.x, left.y, right.x, right.y);
    }

    public static double calculateRotation(float x1, float y1, float x2, float y2) {
        // This is the angle of the vector from the second point to the first, in degrees; for
        // example, (0,1) against (0,0) gives atan2(1,0), which is 90.
        return Math.toDegrees(Math.atan2((y1 - y2), (x1 - x2)));
    }
}
