// Stand-in for MPAndroidChart's LineDataSet, written from the app's callers.
package com.github.mikephil.charting.data;

import android.graphics.DashPathEffect;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet extends DataSet<Entry> implements ILineDataSet {

    private boolean mDrawCircles = true;
    private int[] mCircleColors;
    private float mCircleRadius = 4f;
    private float mLineWidth = 1f;

    public LineDataSet(List<Entry> values, String label) {
        super(values, label);
    }

    public void setDrawCircles(boolean enabled) {
        mDrawCircles = enabled;
    }

    public boolean isDrawCirclesEnabled() {
        return mDrawCircles;
    }

    public void setCircleColor(int color) {
        mCircleColors = new int[]{color};
    }

    public void setCircleColors(int... colors) {
        mCircleColors = colors;
    }

    /** The circles' colour, the line's where the app set none. */
    public int getCircleColor(int index) {
        // With no circle colours set, this falls back to the line's first colour, whereas
        // MPAndroidChart has a fixed default circle colour.
        return mCircleColors == null || mCircleColors.length == 0 ? getColor(0) : mCircleColors[index % mCircleColors.length];
    }

    public void setCircleRadius(float radius) {
        mCircleRadius = radius;
    }

    public float getCircleRadius() {
        return mCircleRadius;
    }

    /**
     * Ignored, so circles stay solid, while MPAndroidChart draws holes by default.
     */
    public void setDrawCircleHole(boolean enabled) {
    }

    public void setLineWidth(float width) {
        mLineWidth = width;
    }

    public float getLineWidth() {
        return mLineWidth;
    }

    public void enableDashedLine(float lineLength, float spaceLength, float phase) {
    }

    public void enableDashedHighlightLine(float lineLength, float spaceLength, float phase) {
    }

    public void setDrawFilled(boolean filled) {
    }

    public void setFillColor(int color) {
    }

    public void setFillDrawable(Drawable drawable) {
    }

    public void setFormLineDashEffect(DashPathEffect dashPathEffect) {
    }
}
