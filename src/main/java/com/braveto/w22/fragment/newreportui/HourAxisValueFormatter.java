/*
 * Labels chart axis positions as "HH:mm" in the default locale and time zone. It adds each axis
 * value to a reference, treats the sum as seconds and formats it through one reused Date and
 * formatter.
 */
package com.braveto.w22.fragment.newreportui;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class HourAxisValueFormatter implements IAxisValueFormatter {

    private DateFormat mDataFormat;
    private Date mDate;
    private long referenceTimestamp; // minimum timestamp in your data set

    public HourAxisValueFormatter(long referenceTimestamp) {
        this.referenceTimestamp = referenceTimestamp;
        mDataFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        mDate = new Date();
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        // The value is truncated, then offset; for example, reference 1000 plus value 60.8 gives
        // 1060 seconds.
        return getHour(referenceTimestamp + (long) value);
    }

    private String getHour(long seconds) {

        try {
            // Date takes milliseconds, so 1060 seconds becomes 1060000.
            mDate.setTime(seconds * 1000);
            return mDataFormat.format(mDate);
        } catch (Exception e) {
        }

        return "xx";
    }
}
