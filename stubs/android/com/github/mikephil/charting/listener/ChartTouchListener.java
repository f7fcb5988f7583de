// Stand-in for MPAndroidChart's ChartTouchListener, written from the app's callers.
package com.github.mikephil.charting.listener;

/**
 * Only its gesture type is used; the stand-in charts handle no touch.
 */
public abstract class ChartTouchListener {

    public enum ChartGesture {
        SINGLE_TAP
    }
}
