// Stand-in for MPAndroidChart's MPPointF, written from the app's callers.
package com.github.mikephil.charting.utils;

/**
 * A point in pixels, returned by MarkerView.getOffset.
 */
public class MPPointF {

    public float x;
    public float y;

    public MPPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
