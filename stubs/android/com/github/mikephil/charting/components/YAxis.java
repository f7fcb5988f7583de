// Stand-in for MPAndroidChart's YAxis, written from the app's callers.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    public enum AxisDependency {
        LEFT
    }

    public enum YAxisLabelPosition {
        OUTSIDE_CHART
    }

    private YAxisLabelPosition mPosition;

    public void setPosition(YAxisLabelPosition pos) {
        mPosition = pos;
    }

    public void setDrawZeroLine(boolean enabled) {
    }

    /**
     * Ignored; MPAndroidChart adds this top space.
     */
    public void setSpaceTop(float percent) {
    }
}
