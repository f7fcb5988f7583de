// Stand-in for MPAndroidChart's BarChart, written from the app's callers.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;

/**
 * A bar from zero to each entry's value, the data's bar width wide and centred on its x, in the data set's colour for
 * that entry. Shadows and value labels are not drawn.
 */
public class BarChart extends BarLineChartBase<BarData> {

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected float xSpace() {
        return getData().getBarWidth() / 2;
    }

    @Override
    protected void drawDataSets(Canvas canvas) {
        float half = getData().getBarWidth() / 2;
        mPaint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < getData().getDataSetCount(); i++) {
            DataSet<?> set = dataSet(i);
            for (int j = 0; j < set.getValues().size(); j++) {
                Entry e = set.getValues().get(j);
                mPaint.setColor(set.getColor(j));
                canvas.drawRect(pixelX(e.getX() - half), pixelY(Math.max(e.getY(), 0f)),
                        pixelX(e.getX() + half), pixelY(Math.min(e.getY(), 0f)), mPaint);
            }
        }
    }

    public void setDrawBarShadow(boolean enabled) {
    }

    public void setDrawValueAboveBar(boolean enabled) {
    }
}
