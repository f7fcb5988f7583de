// Stand-in for MPAndroidChart's PieEntry, written from the app's callers.
package com.github.mikephil.charting.data;

/**
 * A slice: its value is kept as y, x stays 0.
 */
public class PieEntry extends Entry {

    private String label;

    public PieEntry(float value, String label) {
        super(0f, value);
        this.label = label;
    }
}
