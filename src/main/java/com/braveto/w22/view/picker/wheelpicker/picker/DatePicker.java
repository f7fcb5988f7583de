/*
 * A bottom-sheet date chooser with three linked wheels (year, month, day), where a change of year
 * or month rebuilds the day wheel so it only offers days that exist. The configured range and
 * selection live in fields that show() reads once, clipping them into range. After that, one
 * shared three-slot array holds the live year, month and day, and every wheel listener and the OK
 * callback read or write it. The dialog frame and wheel height come from OptionPicker's package
 * helpers.
 */
package com.braveto.w22.view.picker.wheelpicker.picker;

import android.app.Activity;
import android.app.Dialog;
import android.widget.LinearLayout;

import com.braveto.hekaplus.R;
import com.braveto.w22.view.PickerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Bottom dialog with year, month and day wheels. The day wheel follows the chosen year and month
 * (28 to 31 days). OK reports the date as strings: year "1990", month and day two digits ("03",
 * "07"), month 1-based.
 */
public class DatePicker {

    public interface OnYearMonthDayPickListener {
        void onDatePicked(String year, String month, String day);
    }

    /**
     * Rows shown above and below the centre of each wheel; with OptionPicker.wheelHeight's 40sp
     * rows, 2 gives wheels 5 rows (200sp) tall.
     */
    private static final int OFFSET = 2;

    private final Activity activity;
    private int startYear = 1900;
    /**
     * Read once at construction, so a picker built in one year and shown in a later year still
     * ends at the earlier year unless setRange is called.
     */
    private int endYear = Calendar.getInstance().get(Calendar.YEAR);
    /**
     * Defaults to the last year of the default range; show() clips it if setRange later moves
     * endYear below it.
     */
    private int selectedYear = endYear;
    private int selectedMonth = 1;
    private int selectedDay = 1;
    private OnYearMonthDayPickListener onDatePickListener;

    public DatePicker(Activity activity) {
        this.activity = activity;
    }

    /**
     * Arguments may come in either order: setRange(2020, 1990) gives 1990..2020.
     */
    public void setRange(int startYear, int endYear) {
        this.startYear = Math.min(startYear, endYear);
        this.endYear = Math.max(startYear, endYear);
    }

    /**
     * month is 1-based. Values outside the range are moved to its nearest end.
     */
    public void setSelectedItem(int year, int month, int day) {
        // Stored as given; show() does the clipping, so this may be called before or after
        // setRange.
        selectedYear = year;
        selectedMonth = month;
        selectedDay = day;
    }

    public void setOnDatePickListener(OnYearMonthDayPickListener listener) {
        this.onDatePickListener = listener;
    }

    public void show() {
        if (activity.isFinishing()) {
            return;
        }
        // Slots are year, month (1-based) and day. The array is final so the anonymous listeners
        // below can update the values that OK later reports.
        final int[] date = {
                clip(selectedYear, startYear, endYear),
                clip(selectedMonth, 1, 12),
                0};
        // The day is clipped after the year and month are settled, because its upper bound depends
        // on both: a stored day 31 with month 4 becomes 30.
        date[2] = clip(selectedDay, 1, daysInMonth(date[0], date[1]));

        List<String> years = new ArrayList<String>();
        for (int y = startYear; y <= endYear; y++) {
            years.add(String.valueOf(y));
        }
        List<String> months = new ArrayList<String>();
        for (int m = 1; m <= 12; m++) {
            months.add(twoDigits(m));
        }
        PickerView yearWheel = new PickerView(activity);
        PickerView monthWheel = new PickerView(activity);
        final PickerView dayWheel = new PickerView(activity);
        // Wheel indices are offsets into the lists: with startYear 1900, year 1990 is index 90,
        // month 3 is index 2 and day 7 is index 6.
        yearWheel.setData(years, date[0] - startYear);
        monthWheel.setData(months, date[1] - 1);
        dayWheel.setData(days(date[0], date[1]), date[2] - 1);

        yearWheel.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                // Wheel text is a plain year or zero-padded number, so parseInt gives back the
                // value directly ("03" gives 3).
                date[0] = Integer.parseInt(text);
                // Keeps the day valid for the new year: Feb 29 in 2024 becomes Feb 28 when the
                // year moves to 2023. The day wheel is then refilled with that month's length and
                // set to the kept day.
                date[2] = Math.min(date[2], daysInMonth(date[0], date[1]));
                dayWheel.setData(days(date[0], date[1]), date[2] - 1);
            }
        });
        monthWheel.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                date[1] = Integer.parseInt(text);
                // Same clamp for a new month: day 31 in January becomes 30 when the month moves to
                // April.
                date[2] = Math.min(date[2], daysInMonth(date[0], date[1]));
                dayWheel.setData(days(date[0], date[1]), date[2] - 1);
            }
        });
        dayWheel.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                // Only the day slot changes; the year and month wheels are unaffected by a day
                // choice.
                date[2] = Integer.parseInt(text);
            }
        });

        // The OK runnable reads the shared array when OK is tapped, so it reports the wheels'
        // latest positions, not the values at show() time.
        Dialog dialog = OptionPicker.createDialog(activity, new Runnable() {
            @Override
            public void run() {
                if (onDatePickListener != null) {
                    onDatePickListener.onDatePicked(String.valueOf(date[0]), twoDigits(date[1]), twoDigits(date[2]));
                }
            }
        });
        LinearLayout content = (LinearLayout) dialog.findViewById(R.id.ll_picker_content);
        int height = OptionPicker.wheelHeight(activity, OFFSET);
        // Weights 3:2:2 give the four-digit year wheel more width than the two-digit month and day
        // wheels.
        content.addView(yearWheel, new LinearLayout.LayoutParams(0, height, 3));
        content.addView(monthWheel, new LinearLayout.LayoutParams(0, height, 2));
        content.addView(dayWheel, new LinearLayout.LayoutParams(0, height, 2));
        dialog.show();
    }

    private static List<String> days(int year, int month) {
        List<String> days = new ArrayList<String>();
        int count = daysInMonth(year, month);
        for (int d = 1; d <= count; d++) {
            days.add(twoDigits(d));
        }
        return days;
    }

    /**
     * Months are 1-based here and converted to Calendar's 0-based months in the set call.
     */
    private static int daysInMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        // Clears every field, including the time of day, so that only the year, month and first
        // day set below decide the month's length.
        calendar.clear();
        calendar.set(year, month - 1, 1);
        // For year 2024 and month 2 this gives 29, and for month 4 it gives 30.
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Bounds the value at both ends: clip(13, 1, 12) is 12 and clip(0, 1, 12) is 1.
     */
    private static int clip(int value, int min, int max) {
        return Math.max(min, Math.min(value, max));
    }

    /**
     * Locale.US keeps the output in ASCII digits whatever the device locale, so the listeners'
     * Integer.parseInt can read the text back.
     */
    private static String twoDigits(int value) {
        return String.format(Locale.US, "%02d", value);
    }
}
