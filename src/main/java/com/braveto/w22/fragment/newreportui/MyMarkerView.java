package com.braveto.w22.fragment.newreportui;

import android.content.Context;
import android.widget.TextView;

import com.braveto.hekaplus.R;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

/**
 * Value popup of the report charts: shows the touched entry's data (its label text) or, when the
 * entry has none, its y value. The layout must have a TextView with id tvContent.
 */
public class MyMarkerView extends MarkerView {

    private final TextView tvContent;

    public MyMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        tvContent = (TextView) findViewById(R.id.tvContent);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        if (tvContent != null && e != null) {
            Object data = e.getData();
            if (data != null) {
                tvContent.setText(String.valueOf(data));
            } else {
                float y = e.getY();
                tvContent.setText(y == (int) y ? String.valueOf((int) y) : String.valueOf(y));
            }
        }
        super.refreshContent(e, highlight);
    }

    /**
     * Centred above the touched point.
     */
    @Override
    public MPPointF getOffset() {
        return new MPPointF(-(getWidth() / 2f), -getHeight());
    }
}
