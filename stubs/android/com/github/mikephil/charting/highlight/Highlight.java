// Stand-in for MPAndroidChart's Highlight, written from the app's callers.
package com.github.mikephil.charting.highlight;

/**
 * A selected value: which data set it belongs to.
 */
public class Highlight {

    private final int mDataSetIndex;

    public Highlight(int dataSetIndex) {
        mDataSetIndex = dataSetIndex;
    }

    public int getDataSetIndex() {
        return mDataSetIndex;
    }
}
