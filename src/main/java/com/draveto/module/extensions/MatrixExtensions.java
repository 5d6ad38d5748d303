/*
 * Wraps an android Matrix to read its scale and to map points and rects. Each call returns a new
 * object, and the wrapped matrix is never changed.
 */
package com.draveto.module.extensions;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

public class MatrixExtensions {

    private final Matrix matrix;

    public MatrixExtensions(Matrix matrix) {
        this.matrix = matrix;
    }

    private float get(int index) {
        // All nine values are copied for each read, so getXScale reads the matrix twice.
        float[] values = new float[9];
        matrix.getValues(values);
        return values[index];
    }

    /**
     * Length of the mapped x unit vector, so rotation does not change it.
     */
    public double getXScale() {
        return Math.hypot(get(Matrix.MSCALE_X), get(Matrix.MSKEW_Y));
    }

    /**
     * Example: a 90° rotation with scale 2 has scaleY 0 and skewX -2, which gives a result of 2.
     */
    public double getYScale() {
        return Math.hypot(get(Matrix.MSKEW_X), get(Matrix.MSCALE_Y));
    }

    public PointF mapPoint(float x, float y) {
        return mapPoint(matrix, x, y);
    }

    /**
     * Maps through the inverse, e.g. a screen point back into source space.
     */
    public PointF mapInvertPoint(float x, float y) {
        Matrix invert = new Matrix();
        // When the matrix cannot be inverted, invert returns false and leaves the new matrix as
        // identity, so the point comes back unchanged.
        matrix.invert(invert);
        return mapPoint(invert, x, y);
    }

    public RectF mapRect(RectF rect) {
        RectF result = new RectF();
        matrix.mapRect(result, rect);
        return result;
    }

    private static PointF mapPoint(Matrix matrix, float x, float y) {
        float[] point = {x, y};
        matrix.mapPoints(point);
        return new PointF(point[0], point[1]);
    }
}
