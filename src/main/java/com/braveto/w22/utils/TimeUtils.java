package com.braveto.w22.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Date helpers in the default time zone. Inputs ending in "(ms)" are milliseconds; the
 * String2* methods return Unix seconds, as the server timestamps are.
 */
public class TimeUtils {

    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    /**
     * Offset of the default zone from UTC including DST savings, in ms (header "time_zone").
     */
    public static String offSetTimeZone() {
        TimeZone tz = TimeZone.getDefault();
        return String.valueOf(tz.getRawOffset() + tz.getDSTSavings());
    }

    /**
     * DST savings of the default zone, in ms (header "time_dst").
     */
    public static String offSetSummerTimeZone() {
        return String.valueOf(TimeZone.getDefault().getDSTSavings());
    }

    /**
     * ms -> "yyyy-MM-dd HH:mm:ss".
     */
    public static String stamp2String(long millis) {
        return new SimpleDateFormat(DATE_TIME).format(new Date(millis));
    }

    /**
     * ms -> "yyyy-MM-dd HH:mm:ss".
     */
    public static String stampToString(long millis) {
        return stamp2String(millis);
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" -> seconds; 0 when the text does not parse.
     */
    public static long String2Stamp(String dateTime) {
        try {
            return new SimpleDateFormat(DATE_TIME).parse(dateTime).getTime() / 1000;
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * Seconds of 00:00:00 of the day of date.
     */
    public static long String2DateStart(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        startOfDay(c);
        return c.getTimeInMillis() / 1000;
    }

    /**
     * Seconds of 23:59:59 of the day of date.
     */
    public static long String2DateEnd(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        endOfDay(c);
        return c.getTimeInMillis() / 1000;
    }

    /**
     * Seconds of Sunday 00:00:00 of this week (weeks run Sunday to Saturday, as dayForWeekUs
     * counts them).
     */
    public static long String2Stamp_Thisweek() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - c.get(Calendar.DAY_OF_WEEK));
        startOfDay(c);
        return c.getTimeInMillis() / 1000;
    }

    /**
     * Seconds of Saturday 23:59:59 of this week.
     */
    public static long String2Stamp_Thisweek_end() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, Calendar.SATURDAY - c.get(Calendar.DAY_OF_WEEK));
        endOfDay(c);
        return c.getTimeInMillis() / 1000;
    }

    /**
     * Seconds of 00:00:00 of the first day of this month.
     */
    public static long String2Stamp_Thismonth() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        startOfDay(c);
        return c.getTimeInMillis() / 1000;
    }

    /**
     * Seconds of 23:59:59 of the last day of this month.
     */
    public static long String2Stamp_Thismonth_end() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
        endOfDay(c);
        return c.getTimeInMillis() / 1000;
    }

    /**
     * Seconds -> "HH:MM:SS" (hours first, so the first two fields read as hours and minutes).
     */
    public static String secToTime(long seconds) {
        if (seconds <= 0) {
            return "00:00:00";
        }
        long hour = seconds / 3600;
        long minute = seconds % 3600 / 60;
        long second = seconds % 60;
        return unitFormat(hour) + ":" + unitFormat(minute) + ":" + unitFormat(second);
    }

    /**
     * At least two digits: 5 -> "05", 12 -> "12".
     */
    public static String unitFormat(long value) {
        if (value >= 0 && value < 10) {
            return "0" + value;
        }
        return String.valueOf(value);
    }

    /**
     * Day of week of "yyyy-MM-dd": 1 = Monday ... 7 = Sunday; 0 when the text does not parse.
     */
    public static int dayForWeek(String date) {
        int usDay = dayForWeekUs(date);
        if (usDay < 0) {
            return 0;
        }
        return usDay == 0 ? 7 : usDay;
    }

    /**
     * Day of week of "yyyy-MM-dd": 0 = Sunday ... 6 = Saturday; -1 when the text does not
     * parse.
     */
    public static int dayForWeekUs(String date) {
        try {
            Calendar c = Calendar.getInstance();
            c.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(date));
            return c.get(Calendar.DAY_OF_WEEK) - 1;
        } catch (ParseException e) {
            return -1;
        }
    }

    /**
     * Sleep group of a time (ms): its day as "yyyyMMdd".
     */
    public static String groupIndex(long millis) {
        return new SimpleDateFormat("yyyyMMdd").format(new Date(millis));
    }

    /**
     * Time of day (ms) as "HH:mm:ss".
     */
    public static String getTime(long millis) {
        return new SimpleDateFormat("HH:mm:ss").format(new Date(millis));
    }

    /**
     * "yyyyMMdd HH:mm:ss" -> seconds; 0 when the text does not parse.
     */
    public static long getTime(String groupAndTime) {
        try {
            return new SimpleDateFormat("yyyyMMdd HH:mm:ss").parse(groupAndTime).getTime() / 1000;
        } catch (ParseException e) {
            return 0;
        }
    }

    private static void startOfDay(Calendar c) {
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
    }

    private static void endOfDay(Calendar c) {
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);
        c.set(Calendar.MILLISECOND, 0);
    }
}
