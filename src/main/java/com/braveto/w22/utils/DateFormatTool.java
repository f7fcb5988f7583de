/*
 * Static helpers that format the current clock time or a millisecond value into fixed date
 * patterns, parse date strings back to epoch milliseconds, and turn bytes into hex text or
 * big-endian integers. Each method builds its own SimpleDateFormat with the default locale, so no
 * formatter is shared between calls. The parse methods print the stack trace and return 0 instead
 * of throwing when the text does not match.
 */
package com.braveto.w22.utils;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@SuppressLint("SimpleDateFormat")
//日期格式类
public class DateFormatTool {

    /**
     * 获取当前时间
     * yyyy-MM-dd
     */
    public static String getDate() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return formatter.format(new Date(System.currentTimeMillis()));
    }

    /**
     * 获取当前时间+时刻
     * yyyy-MM-dd HH:mm:ss
     *
     * @return yyyy-MM-dd HH:mm:ss
     */
    public static String getDateAndTime() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return formatter.format(new Date(System.currentTimeMillis()));
    }


    /**
     * 获取当前时间
     * yyyy/MM/dd HH:mm
     *
     * @return yyyy/MM/dd HH:mm
     */
    public static String getCurrentDate() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault());
        return formatter.format(new Date(System.currentTimeMillis()));
    }

    /**
     * 时间转毫秒数
     * yyyy-MM-dd HH:mm:ss
     *
     * @return 毫秒数，解析失败返回 0
     */
    public static long getDateTime(String datetime) {

        // Stays 0 when parsing fails, so callers get 0 rather than an exception.
        long msec = 0;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {
            // Parsed in the device's default time zone. A null argument throws
            // NullPointerException, which is not caught here.
            msec = format.parse(datetime).getTime();

        } catch (ParseException e) {

            e.printStackTrace();
        }
        return msec;
    }

    /**
     * 获取当前时间
     *
     * @return 毫秒数
     */
    public static long getCurrentTime() {

        return System.currentTimeMillis();
    }

    /**
     * 获取特定时间毫秒数
     * yyyy-MM-dd-00-00-00
     *
     * @return 毫秒数
     */
    public static long getSpecialTime(String mdate) {

        long msec = 0;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault());
        try {
            // Appending zero hour, minute and second lets a plain yyyy-MM-dd date match the
            // six-field pattern, which gives midnight at the start of that day.
            msec = format.parse(mdate + "-00-00-00").getTime();

        } catch (ParseException e) {

            e.printStackTrace();
        }
        return msec;
    }

    public static long getDateToTime(String mdate) {

        long msec = 0;
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
        try {
            // DateFormat.parse(String) need not consume the whole text, so parsing stops after the
            // day character and the appended suffix is ignored. The result is midnight of that
            // day.
            msec = format.parse(mdate + "-00-00-00-00-00-00").getTime();

        } catch (ParseException e) {

            e.printStackTrace();
        }
        return msec;
    }

    /**
     * 毫秒数转日期
     *
     * @return yyyy-MM-dd
     */
    public static String times2DateS(String time) {

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        // Expects milliseconds, not seconds. Non-numeric text throws NumberFormatException, which
        // is not caught.
        long l = Long.valueOf(time);
        return format.format(new Date(l));
    }

    /**
     * 获取特定时间毫秒数
     * yyyy-MM-dd-HH-mm-ss
     *
     * @return 毫秒数
     */
    public static long getSpecialDateTime(String mdate) {

        long msec = 0;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault());//2017-02-20-13-02-17
        try {
            msec = format.parse(mdate).getTime();

        } catch (ParseException e) {

            e.printStackTrace();
        }
        return msec;
    }

    /**
     * 毫秒数转日期
     *
     * @return yyyy年MM月dd日
     */
    public static String times2Date(String time) {

        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
        long l = Long.valueOf(time);
        return format.format(new Date(l));
    }

    /**
     * 毫秒数转日期时间
     *
     * @return yyyy年MM月dd日 HH:mm:ss
     */
    public static String times2DateClock(String time) {

        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss", Locale.getDefault());
        long l = Long.valueOf(time);
        return format.format(new Date(l));
    }

    // byte --> HexString
    public final static String bytesToHexString(byte[] arrB) {
        // An empty array yields an empty string.
        int iLen = arrB.length;
        // 每个byte用两个字符才能表示，所以字符串的长度是数组长度的两倍
        StringBuffer sb = new StringBuffer(iLen);
        int intTmp;
        // 把数组每一字节换成16进制连成字符串
        for (int i = 0; i < iLen; i++) {
            // 表示转成16进制数
            intTmp = arrB[i] & 0xff;
            // Masking turns negative bytes into 0..255, so -1 becomes ff. Values below 16 give one
            // digit, hence the padding below.
            String strTmp = Integer.toHexString(intTmp);
            if (strTmp.length() < 2) {
                // 每个字节由两个字符表示，位数不够，高位补0
                sb.append(0);
            }

            // Uppercase with no separators, so {0x0A, -1} gives 0AFF.
            sb.append(strTmp.toUpperCase());

        }
        return sb.toString();
    }

    // 大端字节转 int

    public static int byte2IntBE(byte[] data, int src, int num) {
        // Only src itself is checked. For num of 2 or more, the following bytes must also exist,
        // or array access throws ArrayIndexOutOfBoundsException.
        if (data.length - 1 < src) {
            throw new NullPointerException("byte2IntBE++out of array");
        }

        // The first byte is most significant, so {0x12, 0x34} with num 2 gives 0x1234 = 4660. Any
        // other num, including 0, reads four bytes.
        switch (num) {
            case 1:
                return data[src] & 0xff;
            case 2:
                return ((data[src] & 0xff) << 8) | (data[src + 1] & 0xff);
            case 3:
                return ((data[src] & 0xff) << 16) | ((data[src + 1] & 0xff) << 8) |
                        (data[src + 2] & 0xff);
            default:
                return ((data[src] & 0xff) << 24) | ((data[src + 1] & 0xff) << 16) |
                        ((data[src + 2] & 0xff) << 8) | (data[src + 3] & 0xff);
        }
    }

    /**
     * 获取当前日期
     * E, dd MMM yyyy
     */
    public static String getDayDate() {
        SimpleDateFormat formatter = new SimpleDateFormat("E, dd MMM yyyy", Locale.getDefault());
        return formatter.format(new Date(System.currentTimeMillis()));
    }

}
