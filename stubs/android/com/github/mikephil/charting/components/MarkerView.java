// Stand-in for MPAndroidChart's MarkerView, written from the app's callers.
package com.github.mikephil.charting.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

/**
 * Value popup: inflates the given layout into itself. Subclasses fill it in refreshContent.
 */
public class MarkerView extends RelativeLayout {

    private Chart<?> mChart;

    public MarkerView(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this);
    }

    public void setChartView(Chart<?> chart) {
        mChart = chart;
    }

    /** Called with the entry to show; the stand-in never highlights, so only subclasses call it. */
    public void refreshContent(Entry e, Highlight highlight) {
    }

    /** Where to draw the marker relative to the touched point. */
    public MPPointF getOffset() {
        return new MPPointF(0f, 0f);
    }
}
