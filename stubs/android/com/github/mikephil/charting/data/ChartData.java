// Stand-in for MPAndroidChart's ChartData, written from the app's callers.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.IValueFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the data sets in the order given; getDataSetByIndex returns the very set passed in.
 */
public abstract class ChartData<T> {

    private final List<T> mDataSets;
    private IValueFormatter mValueFormatter;
    private boolean mDrawValues = true;
    private float mValueTextSize;
    private int mValueTextColor;

    public ChartData(List<T> dataSets) {
        mDataSets = dataSets;
    }

    public ChartData(T dataSet) {
        mDataSets = new ArrayList<T>();
        mDataSets.add(dataSet);
    }

    public int getDataSetCount() {
        return mDataSets == null ? 0 : mDataSets.size();
    }

    public T getDataSetByIndex(int index) {
        if (mDataSets == null || index < 0 || index >= mDataSets.size()) {
            return null;
        }
        return mDataSets.get(index);
    }

    /**
     * Does nothing, unlike MPAndroidChart, which recomputes the data's minimum and maximum here.
     */
    public void notifyDataChanged() {
    }

    public void setValueFormatter(IValueFormatter f) {
        mValueFormatter = f;
    }

    public void setDrawValues(boolean enabled) {
        mDrawValues = enabled;
    }

    public void setValueTextSize(float size) {
        mValueTextSize = size;
    }

    public void setValueTextColor(int color) {
        mValueTextColor = color;
    }
}
