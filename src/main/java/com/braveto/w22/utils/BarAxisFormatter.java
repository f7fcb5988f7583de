package com.braveto.w22.utils;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

/**
 * X-axis labels of a bar chart whose bar i stands at x = i and belongs to timestamps.get(i)
 * (seconds). mode is the report spinner's position: 0 day (hours, "HH:mm"), 1 week (day names),
 * 2 month (day of month).
 */
public class BarAxisFormatter implements IAxisValueFormatter {

    private final Vector<Long> timestamps;
    private final SimpleDateFormat sdf;

    public BarAxisFormatter(Vector<Long> timestamps, int mode) {
        this.timestamps = timestamps;
        switch (mode) {
            case 1:
                sdf = new SimpleDateFormat("EEE", Locale.getDefault());
                break;
            case 2:
                sdf = new SimpleDateFormat("dd", Locale.getDefault());
                break;
            default:
                sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
                break;
        }
    }

    /**
     * A position without a bar (negative, fractional part ignored, or past the last bar) gets an
     * empty label.
     */
    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        int index = (int) value;
        if (timestamps == null || index < 0 || index >= timestamps.size() || timestamps.get(index) == null) {
            return "";
        }
        return sdf.format(new Date(TimeUnit.SECONDS.toMillis(timestamps.get(index))));
    }
}
