// Stand-in for MPAndroidChart's Legend, written from the app's callers.
package com.github.mikephil.charting.components;

/**
 * Layout settings are inert.
 */
public class Legend extends ComponentBase {

    public enum LegendForm {
        SQUARE
    }

    public enum LegendHorizontalAlignment {
        LEFT, CENTER
    }

    public enum LegendVerticalAlignment {
        BOTTOM
    }

    public enum LegendOrientation {
        HORIZONTAL
    }

    public void setForm(LegendForm shape) {
    }

    public void setFormSize(float size) {
    }

    public void setTextSize(float size) {
    }

    public void setXEntrySpace(float space) {
    }

    public void setHorizontalAlignment(LegendHorizontalAlignment value) {
    }

    public void setVerticalAlignment(LegendVerticalAlignment value) {
    }

    public void setOrientation(LegendOrientation value) {
    }

    /**
     * Ignored, unlike MPAndroidChart, which draws the legend inside the chart when true.
     */
    public void setDrawInside(boolean value) {
    }
}
