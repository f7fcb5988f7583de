// Stand-in for MPAndroidChart's PieChart, written from the app's callers.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

/**
 * A slice for each entry, its share of the entries' total over the maximum angle (360 unless set), clockwise from the
 * rotation angle (270, the top, unless set), in the data set's colour for that entry, in the largest circle the area
 * holds. Hole, slice spacing and text settings are inert.
 */
public class PieChart extends Chart<PieData> {

    private float mMaxAngle = 360f;
    private float mRotationAngle = 270f;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawData(Canvas canvas, RectF area) {
        PieDataSet set = getData().getDataSetByIndex(0);
        float total = 0f;
        for (int j = 0; j < set.getValues().size(); j++) {
            total += set.getValues().get(j).getY();
        }
        if (total <= 0f) {
            return;
        }
        float r = Math.min(area.width(), area.height()) / 2;
        RectF circle = new RectF(area.centerX() - r, area.centerY() - r, area.centerX() + r, area.centerY() + r);
        float angle = mRotationAngle;
        mPaint.setStyle(Paint.Style.FILL);
        for (int j = 0; j < set.getValues().size(); j++) {
            float sweep = set.getValues().get(j).getY() / total * mMaxAngle;
            mPaint.setColor(set.getColor(j));
            canvas.drawArc(circle, angle, sweep, true, mPaint);
            angle += sweep;
        }
    }

    public void setUsePercentValues(boolean enabled) {
    }

    public void setDrawHoleEnabled(boolean enabled) {
    }

    public void setHoleColor(int color) {
    }

    public void setHoleRadius(float percent) {
    }

    public void setTransparentCircleColor(int color) {
    }

    public void setTransparentCircleAlpha(int alpha) {
    }

    public void setTransparentCircleRadius(float percent) {
    }

    public void setDrawCenterText(boolean enabled) {
    }

    public void setRotationEnabled(boolean enabled) {
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
    }

    public void setMaxAngle(float maxAngle) {
        mMaxAngle = maxAngle;
    }

    public void setRotationAngle(float angle) {
        mRotationAngle = angle;
    }

    public void setCenterTextOffset(float x, float y) {
    }

    public void setEntryLabelTextSize(float size) {
    }
}
