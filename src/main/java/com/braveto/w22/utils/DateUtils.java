package com.braveto.w22.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The type Date utils.
 *
 */
public class DateUtils {

    /**
     * Is same day boolean.
     *
     * @param date1   the date 1
     * @param format1 the format 1
     * @param date2   the date 2
     * @param format2 the format 2
     * @return the boolean
     */
    public static boolean isSameDay(
            String date1, String format1, String date2, String format2) {
        if (date1 == null || date2 == null) {
            throw new IllegalArgumentException("The dates must not be null");
        }
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(toDate(date1, format1));
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(toDate(date2, format2));
        return isSameDay(cal1, cal2);

    }

    /**
     * Is same day boolean.
     *
     * @param date1 the date 1
     * @param date2 the date 2
     * @return the boolean
     */
    public static boolean isSameDay(Date date1, Date date2) {

        if (date1 == null || date2 == null) {
            throw new IllegalArgumentException("The dates must not be null");
        }
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date1);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);
        return isSameDay(cal1, cal2);
    }

    /**
     * Is same day boolean.
     *
     * @param cal1 the cal 1
     * @param cal2 the cal 2
     * @return the boolean
     */
    public static boolean isSameDay(Calendar cal1, Calendar cal2) {

        if (cal1 == null || cal2 == null) {
            throw new IllegalArgumentException("The dates must not be null");
        }
        return (cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA) &&
                cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR));

    }

    /**
     * Is today boolean.
     *
     * @param date the date
     * @return the boolean
     */
    public static boolean isToday(Date date) {

        return isSameDay(date, Calendar.getInstance().getTime());

    }

    /**
     * Is today boolean.
     *
     * @param time the time
     * @return the boolean
     */
    public static boolean isToday(long time) {

        return isToday(new Date(time * 1000));

    }

    /**
     * Is in current week boolean.
     *
     * @param date the date
     * @return the boolean
     */
    public static boolean isInCurrentWeek(Date date) {
        Calendar currentCalendar = Calendar.getInstance();
        currentCalendar.get(Calendar.DAY_OF_WEEK);
        int week = currentCalendar.get(Calendar.WEEK_OF_YEAR);
        int year = currentCalendar.get(Calendar.YEAR);
        Calendar targetCalendar = Calendar.getInstance();
        targetCalendar.setTime(date);
        int targetWeek = targetCalendar.get(Calendar.WEEK_OF_YEAR);
        int targetYear = targetCalendar.get(Calendar.YEAR);
        if (week == targetWeek && Math.abs(currentCalendar.getTimeInMillis()
                - targetCalendar.getTimeInMillis()) < 8L * 24 * 60 * 60 * 1000) {
            return true;
        }
        return false;
    }

    /**
     * Is in current week boolean.
     *
     * @param time the time
     * @return the boolean
     */
    public static boolean isInCurrentWeek(long time) {
        return isInCurrentWeek(new Date(time * 1000));
    }

    /**
     * Gets days in week.
     *
     * @return the days in week
     */
    public static int getDaysInWeek() {
        Calendar calendar = Calendar.getInstance();
        int days = calendar.get(Calendar.DAY_OF_WEEK);
        days--;
        return days;
    }

    /**
     * Gets day name.
     *
     * @param date the date
     * @return the day name
     */
    public static String getDayName(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        String dayName = calendar.getDisplayName(Calendar.DAY_OF_WEEK,
                Calendar.SHORT, Locale.getDefault()).toUpperCase();
        return dayName;
    }

    /**
     * Check date in range boolean.
     *
     * @param startDateTime the start date time
     * @param endDateTime   the end date time
     * @param dateTime      the date time
     * @return the boolean
     */
    public static boolean checkDateInRange(
            Date startDateTime, Date endDateTime, Date dateTime) {
        return (((dateTime.getTime() >= startDateTime.getTime()))
                && (dateTime.getTime() <= endDateTime.getTime()));
    }

    /**
     * Sets time to midnight.
     *
     * @param date the date
     * @return the time to midnight
     */
    public static Date setTimeToMidnight(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * Is same month boolean.
     *
     * @param d1 the d 1
     * @param d2 the d 2
     * @return the boolean
     */
    public static boolean isSameMonth(Date d1, Date d2) {
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(d1);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(d2);
        if (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH)) {
            return true;
        }
        return false;
    }

    /**
     * Gets day of month.
     *
     * @param date the date
     * @return the day of month
     */
    public static int getDayOfMonth(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int days = calendar.get(Calendar.DAY_OF_MONTH);
        return days - 1;

    }

    // Short day names, indexed from Sunday
    public static final String[] NAME_OF_DAYS = new String[]{"SUN", "MON", "TUE",
            "WED", "THU", "FRI", "SAT"};

    /**
     * Gets index.
     *
     * @param day the day
     * @return the index
     */
    public static int getIndex(String day) {
        for (int i = 0; i < NAME_OF_DAYS.length; i++) {
            if (NAME_OF_DAYS[i].equalsIgnoreCase(day)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Gets week start time.
     *
     * @return the week start time
     */
    public static Date getWeekStartTime() {
        Date date = setTimeToMidnight(new Date());
        int dayOfWeek = getDaysInWeek();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, -1 * dayOfWeek);
        return calendar.getTime();
    }

    /**
     * Gets month start time.
     *
     * @return the month start time
     */
    public static Date getMonthStartTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
        return setTimeToMidnight(calendar.getTime());
    }

    /**
     * date
     *
     * @param date seconds since the epoch
     * @return String : yyyy-MM-dd HH:mm
     */
    public static String date(long date) {
        String dateStr = "";
        if (date == -1) return "";
        try {
            DateUtils dateUtils = new DateUtils();
            dateStr = dateFormat(new Date(date * 1000));
        } catch (Exception e) {

        }
        return dateStr;
    }

    public static String dateFromPlain(long date, String format) {
        String dateStr;

        if (date == -1) return "";
        try {
            dateStr = new SimpleDateFormat(format).format(new Date(date));
        } catch (Exception e) {
            dateStr = "";
        }
        return dateStr;
    }

    /**
     * Date string.
     *
     * @param date the date
     * @param zone the date format pattern
     * @return the string
     */
    public static String date(long date, String zone) {
        String dateStr = "";
        if (date == -1) return "";

        try {
            dateStr = new SimpleDateFormat(zone).format(new Date(date * 1000));
        } catch (Exception e) {
            dateStr = "";
        }
        return dateStr;
    }

    /**
     * Date string string.
     *
     * @param date the date
     * @param zone the date format pattern
     * @return the string
     */
    public static String dateString(long date, String zone) {
        String dateStr = "";
        if (date == -1) return "";
        try {
            DateUtils dateUtils = new DateUtils();
            dateStr = dateFormat(new Date(date * 1000), zone);
        } catch (Exception e) {

        }
        return dateStr;
    }

    /**
     * my report.
     *
     * @param date the date
     * @return the string
     */
    public static String myReportDate(long date) {
        String dateStr = "";
        if (date == -1) return "";
        try {
            DateUtils dateUtils = new DateUtils();
            dateStr = myReportFormat(new Date(date * 1000));
        } catch (Exception e) {

        }
        return dateStr;
    }

    public static String myReportDayWeekFromat(long date) {
        String dateStr = "";
        if (date == -1) return "";
        try {
            dateStr = new SimpleDateFormat("EEE").format(new Date(date * 1000));
        } catch (Exception e) {

        }
        return dateStr;
    }

    public static String myReportDayMonthFromat(long date) {
        String dateStr = "";
        if (date == -1) return "";
        try {
            dateStr = new SimpleDateFormat("dd").format(new Date(date * 1000));
        } catch (Exception e) {

        }
        return dateStr;
    }

    public static String startWeekOne() {
        SimpleDateFormat mFormat = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        Calendar cal = Calendar.getInstance(Locale.ITALY);
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        cal.setTimeInMillis(System.currentTimeMillis());
        cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        return mFormat.format(cal.getTime());
    }

    public static String startMonthOne() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        Calendar calendar = Calendar.getInstance();    //获取当前日期
        calendar.add(Calendar.MONTH, 0);
        calendar.set(Calendar.DAY_OF_MONTH, 1);  //设置为当前月的1号。
        return format.format(calendar.getTime());
    }

    public static String endMonthLast() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        Calendar calendar = Calendar.getInstance();    //获取当前日期
        int value = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        calendar.set(Calendar.DAY_OF_MONTH, value);  //设置为当前月月末。
        return format.format(calendar.getTime());
    }

    public static String endWeekLast() {
        SimpleDateFormat mFormat = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        Calendar cal = Calendar.getInstance(Locale.ITALY);

        cal.setFirstDayOfWeek(Calendar.MONDAY);
        cal.setTimeInMillis(System.currentTimeMillis());
        cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        return mFormat.format(cal.getTime());
    }

    /**
     * Date format string.
     *
     * @param date the date
     * @return the string
     */
    public static String dateFormat(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return format.format(date);
    }

    /**
     * Report date format string.
     *
     * @param date the date
     * @return the string
     */
    public static String reportDateFormat(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy");
        return format.format(date);
    }

    /**
     * Date format string.
     *
     * @param date   the date
     * @param format the format
     * @return the string
     */
    public static String dateFormat(Date date, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(date);

    }

    /**
     * dateToMillsec ---> 轉換成從1970/1/1來計算的毫秒準數
     *
     * @param datestr 欲轉換的日期字串
     * @return 傳回型態為long
     */
    public static long dateToMillsec(String datestr, String format) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(toDate(datestr, format));
        return cal.getTimeInMillis();
    }


    private static String myReportFormat(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        return format.format(date);
    }

    private static String myReportDayFormat(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("EEE");
        return format.format(date);
    }

    private static String myReportDateFormat(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("dd");
        return format.format(date);
    }

    public static Date toDate(String strDate, String format) {
        Date date = null;
        DateFormat df = new SimpleDateFormat(format);
        try {
            date = df.parse(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Get the MilliSecond between Two date.
     *
     * @param sDate the s date
     * @param eDate the e date
     * @return the MilliSecond between Two date.
     */
    public static long dateDiff(Date sDate, Date eDate) {
        Calendar startCal = Calendar.getInstance();
        startCal.setTime(sDate);
        Calendar endCal = Calendar.getInstance();
        endCal.setTime(eDate);
        return Math.abs(startCal.getTimeInMillis() - endCal.getTimeInMillis());
    }

    /**
     * HH:mm
     *
     * @param totalSecs the total secs
     * @return String
     */
    public static String getHHmm(long totalSecs) {
        String time = String.valueOf(totalSecs);
        if (time != null) {
            int hours = (int) (totalSecs / 3600);
            int minutes = (int) (totalSecs % 3600) / 60;
            String stringTemp;
            if (hours < 10)
                stringTemp = "0" + hours;
            else
                stringTemp = Integer.toString(hours);
            stringTemp = stringTemp + "h ";
            if (minutes < 10)
                stringTemp = stringTemp + "0" + minutes;
            else
                stringTemp = stringTemp + Integer.toString(minutes);
            stringTemp = stringTemp + "m";
            return stringTemp;
        } else {
            return "NA";
        }
    }

    /**
     * getDate
     *
     * @param date1 the date string
     * @return long
     */
    public static long getDate(String date1, String format1) {
        DateFormat df = new SimpleDateFormat(format1);
        Date date = null;
        long diff = -1;
        try {
            date = df.parse(date1);
            diff = date.getTime();

        } catch (ParseException e) {

            e.printStackTrace();
        }
        return diff;
    }

    public static String ordinalDateEEE(long d) {
        Date date = new Date(d * 1000);
        String S = "";
        DateFormat dateFormat = new SimpleDateFormat("EEE");
        try {
            String weekday = dateFormat.format(date);

            DateFormat monthFormat = new SimpleDateFormat("d");
            String dDate = monthFormat.format(date);

            // 11, 12 and 13 take "th"
            boolean teen = dDate.length() > 1 && dDate.charAt(dDate.length() - 2) == '1';
            switch (teen ? "" : dDate.substring(dDate.length() - 1)) {
                case "1":
                    S = dDate + "st";
                    break;
                case "2":
                    S = dDate + "nd";
                    break;
                case "3":
                    S = dDate + "rd";
                    break;
                default:
                    S = dDate + "th";
                    break;
            }
            DateFormat dateMonthFormat = new SimpleDateFormat("MMM");
            String dateMonth = dateMonthFormat.format(date);
            return weekday + ", " + S + " " + dateMonth;

        } catch (Exception e) {
            return "";
        }
    }

    public static String friendlyDate(long millisSecond) {
        return new SimpleDateFormat("dd MMM yyyy").format(millisSecond * 1000);
    }

    public static String ordinalDateDD(long d) {
        Date date = new Date(d * 1000);
        String S = "";
        try {
            DateFormat dateFormat = new SimpleDateFormat("dd");
            String dDate = dateFormat.format(date);

            // 11, 12 and 13 take "th"
            boolean teen = dDate.length() > 1 && dDate.charAt(dDate.length() - 2) == '1';
            switch (teen ? "" : dDate.substring(dDate.length() - 1)) {
                case "1":
                    S = "st";
                    break;
                case "2":
                    S = "nd";
                    break;
                case "3":
                    S = "rd";
                    break;
                default:
                    S = "th";
                    break;
            }
            DateFormat dateMonthFormat = new SimpleDateFormat("MM");
            String dateMonth = dateMonthFormat.format(date);
            DateFormat dateYearFormat = new SimpleDateFormat("yyyy");
            String dateYear = dateYearFormat.format(date);
            return dDate + S + " " + dateMonth + " " + dateYear;

        } catch (Exception e) {
            return "";
        }
    }

    public static int calculateAge(Date birthDate) {
        //create calendar object for current day
        Calendar now = Calendar.getInstance();
        //create calendar object for birth day
        Calendar birthDay = Calendar.getInstance();
        birthDay.setTime(birthDate);
        //a birth day in the future gives age 0
        if (birthDay.after(now)) {
            return 0;
        }
        //Get difference between years
        int years = now.get(Calendar.YEAR) - birthDay.get(Calendar.YEAR);
        //reduce years by one if the birthday has not come yet this year
        if (birthDay.get(Calendar.DAY_OF_YEAR) - now.get(Calendar.DAY_OF_YEAR) <= 3
                && birthDay.get(Calendar.MONTH) <= now.get(Calendar.MONTH)) {
            if (birthDay.get(Calendar.MONTH) == now.get(Calendar.MONTH)
                    && birthDay.get(Calendar.DAY_OF_MONTH) > now.get(Calendar.DAY_OF_MONTH)) {
                years--;
            }
        } else {
            years--;
        }
        return years;
    }
}
