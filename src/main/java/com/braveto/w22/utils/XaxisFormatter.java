/*
 * Formats MPAndroidChart axis values in one of two modes chosen by the constructor. When a
 * non-empty label vector is given, the value is cut to an int index into it. Otherwise the value
 * plus refStamp is read as epoch seconds and shown as HH:mm in the device's default time zone.
 */
package com.braveto.w22.utils;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

public class XaxisFormatter implements IAxisValueFormatter {
    private final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
    double refStamp;
    Vector<String> date;

    public XaxisFormatter() {
    }

    public XaxisFormatter(double refStamp) {
        this.refStamp = refStamp;
    }

    public XaxisFormatter(Vector<String> date) {
        this.date = date;
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        if (date != null && date.size() > 0) {
            int index = (int) value;
            // An index outside the vector, such as -1 or date.size(), gives an empty label instead
            // of throwing.
            return index >= 0 && index < date.size() ? date.get(index) : "";
        } else {
            try {
                long millis = TimeUnit.SECONDS.toMillis((long) (value + refStamp));
                return sdf.format(new Date(millis));
            } catch (Exception e) {
                return "";
            }
        }
    }
}
