/*
 * Turns chart axis positions into "day month hour:minute" labels in the default locale. It adds
 * the axis value to a stored reference and formats the sum as a date. One formatter and one Date
 * object are kept and overwritten on each call. getDayHour treats its argument as milliseconds and
 * getHour treats its argument as seconds.
 */
package com.braveto.w22.fragment.newreportui;

import android.util.Log;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

public class DailyAxisValueFormatter implements IAxisValueFormatter {

    private DateFormat mDataFormat;
    private Date mDate;
    private long referenceTimestamp; // minimum timestamp in your data set
    private Vector<Long> vectorTimeList;

    public DailyAxisValueFormatter(long referenceTimestamp) {
        this.referenceTimestamp = referenceTimestamp;
        // + day of month
        mDataFormat = new SimpleDateFormat("dd MMM HH:mm", Locale.getDefault());
        mDate = new Date();
    }

    /**
     * With this constructor referenceTimestamp keeps its default of 0, so getFormattedValue
     * formats the axis value by itself.
     */
    public DailyAxisValueFormatter(Vector<Long> vectorTimeList) {
        this.vectorTimeList = vectorTimeList;
        mDataFormat = new SimpleDateFormat("dd MMM HH:mm", Locale.getDefault());
        mDate = new Date();
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {

        // The float is truncated toward zero before the offset is added; for example, value 1.9
        // with reference 100 formats 101.
        return getDayHour(referenceTimestamp + (long) value);
    }

    private String getDayHour(long seconds) {
        try {
            // The Timestamp constructor takes milliseconds, so the argument is used as
            // milliseconds whatever its name says.
            Timestamp timestamp = new Timestamp(seconds);
            mDate.setTime(timestamp.getTime());
            return mDataFormat.format(mDate);
        } catch (Exception e) {
            Log.d("getDayHour",e.getMessage());
        }
        // Reached only when formatting throws, so the axis still gets a label.
        return "xx";
    }

    private String getHour(long seconds) {

        try {
            // Scales seconds to the milliseconds that Date expects.
            mDate.setTime(seconds * 1000);
            return mDataFormat.format(mDate);
        } catch (Exception e) {
        }

        return "xx";
    }
}
