// Stand-in for MPAndroidChart's LineChart, written from the app's callers.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

/**
 * Each data set: a line through its entries in their order, in its colour and width, and a dot on each entry unless
 * the app turns circles off. Dashes and fills are not drawn.
 */
public class LineChart extends BarLineChartBase<LineData> {

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawDataSets(Canvas canvas) {
        for (int i = 0; i < getData().getDataSetCount(); i++) {
            LineDataSet set = (LineDataSet) dataSet(i);
            List<Entry> values = set.getValues();
            Path line = new Path();
            for (int j = 0; j < values.size(); j++) {
                if (j == 0) {
                    line.moveTo(pixelX(values.get(j).getX()), pixelY(values.get(j).getY()));
                } else {
                    line.lineTo(pixelX(values.get(j).getX()), pixelY(values.get(j).getY()));
                }
            }
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(dp(set.getLineWidth()));
            mPaint.setColor(set.getColor(0));
            canvas.drawPath(line, mPaint);
            if (set.isDrawCirclesEnabled()) {
                mPaint.setStyle(Paint.Style.FILL);
                for (int j = 0; j < values.size(); j++) {
                    mPaint.setColor(set.getCircleColor(j));
                    canvas.drawCircle(pixelX(values.get(j).getX()), pixelY(values.get(j).getY()),
                            dp(set.getCircleRadius()), mPaint);
                }
            }
        }
    }
}
