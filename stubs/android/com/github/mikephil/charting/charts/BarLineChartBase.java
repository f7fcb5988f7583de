// Stand-in for MPAndroidChart's BarLineChartBase, written from the app's callers.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;

/**
 * Charts with an x axis and two y axes: the entries of all data sets are scaled to the area, over their x and y range
 * or the x axis' and left axis' minimum and maximum where the app set them; zoom, drag and borders are inert.
 */
public abstract class BarLineChartBase<T extends ChartData<?>> extends Chart<T> {

    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private RectF mArea;
    private float mMinX;
    private float mMaxX;
    private float mMinY;
    private float mMaxY;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawData(Canvas canvas, RectF area) {
        mArea = area;
        mMinX = mMinY = Float.MAX_VALUE;
        mMaxX = mMaxY = -Float.MAX_VALUE;
        for (int i = 0; i < getData().getDataSetCount(); i++) {
            for (Entry e : dataSet(i).getValues()) {
                mMinX = Math.min(mMinX, e.getX());
                mMaxX = Math.max(mMaxX, e.getX());
                mMinY = Math.min(mMinY, e.getY());
                mMaxY = Math.max(mMaxY, e.getY());
            }
        }
        if (mMinX > mMaxX) {
            return;
        }
        float half = xSpace();
        mMinX = mXAxis.isAxisMinCustom() ? mXAxis.getAxisMinimum() : mMinX - half;
        mMaxX = mXAxis.isAxisMaxCustom() ? mXAxis.getAxisMaximum() : mMaxX + half;
        mMinY = mAxisLeft.isAxisMinCustom() ? mAxisLeft.getAxisMinimum() : mMinY;
        mMaxY = mAxisLeft.isAxisMaxCustom() ? mAxisLeft.getAxisMaximum() : mMaxY;
        if (mMaxX <= mMinX) {
            mMinX -= 1;
            mMaxX += 1;
        }
        if (mMaxY <= mMinY) {
            mMinY -= 1;
            mMaxY += 1;
        }
        drawDataSets(canvas);
    }

    /** Room left and right of the outermost entries, in x units. */
    protected float xSpace() {
        return 0f;
    }

    protected abstract void drawDataSets(Canvas canvas);

    protected DataSet<?> dataSet(int index) {
        return (DataSet<?>) getData().getDataSetByIndex(index);
    }

    protected float pixelX(float x) {
        return mArea.left + (x - mMinX) / (mMaxX - mMinX) * mArea.width();
    }

    protected float pixelY(float y) {
        return mArea.bottom - (y - mMinY) / (mMaxY - mMinY) * mArea.height();
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    /**
     * Ignored; MPAndroidChart turns dragging on or off here, but this stub reacts to no touch at
     * all.
     */
    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setDrawGridBackground(boolean enabled) {
    }

    public void setDrawBorders(boolean enabled) {
    }

    public void setMaxVisibleValueCount(int count) {
    }

    public void resetTracking() {
    }

    /**
     * Always 0 in this stub, unlike MPAndroidChart, which returns the x value at the left edge of
     * the visible area.
     */
    public float getLowestVisibleX() {
        return 0f;
    }

    public float getHighestVisibleX() {
        return 0f;
    }

    /**
     * Always 0 in this stub, unlike MPAndroidChart, which returns the chart's x minimum. The range
     * the stub draws with stays private to drawData.
     */
    public float getXChartMin() {
        return 0f;
    }

    public float getXChartMax() {
        return 0f;
    }

    public float getYChartMin() {
        return 0f;
    }

    public float getYChartMax() {
        return 0f;
    }
}
