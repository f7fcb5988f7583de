package com.braveto.w22.utils;

import static org.junit.Assert.assertEquals;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;

/** Time rules of the uploads, the offline watch records and the week/month reports. */
public class TimeUtilsTest {

    private final TimeZone saved = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(saved);
    }

    /** "time_zone" is the raw offset plus the DST amount in ms, as NetWorkAccessTools builds it by hand. */
    @Test
    public void zoneOffsetIsRawPlusDstInMilliseconds() {
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Rome"));
        assertEquals("7200000", TimeUtils.offSetTimeZone());
        assertEquals("3600000", TimeUtils.offSetSummerTimeZone());
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        assertEquals("28800000", TimeUtils.offSetTimeZone());
        assertEquals("0", TimeUtils.offSetSummerTimeZone());
    }

    /** Dashboard sleep windows count in seconds of local dates; durations show as HH:MM:SS. */
    @Test
    public void localDatesGiveSecondsAndDurationsHoursFirst() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        assertEquals(1710028800L, TimeUtils.String2Stamp("2024-03-10 00:00:00"));
        assertEquals(0L, TimeUtils.String2Stamp("not a date"));
        assertEquals("01:02:05", TimeUtils.secToTime(3725));
        // sleep records are moved onto their groupIndex day at the same time of day
        assertEquals("20240310", TimeUtils.groupIndex(1710028800000L + 3723000L));
        assertEquals(1710028800L + 86400 + 3723, TimeUtils.getTime("20240311 " + TimeUtils.getTime(1710028800000L + 3723000L)));
    }

    /** Weeks run Sunday (index 0 of the week charts) to Saturday; weekString wants Monday = 1 ... Sunday = 7. */
    @Test
    public void weeksRunSundayToSaturdayAndMonthsWhole() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        assertEquals(0, TimeUtils.dayForWeekUs("2024-03-10"));
        assertEquals(7, TimeUtils.dayForWeek("2024-03-10"));
        assertEquals(1, TimeUtils.dayForWeek("2024-03-11"));
        long weekStart = TimeUtils.String2Stamp_Thisweek();
        assertEquals(0, TimeUtils.dayForWeekUs(TimeUtils.stamp2String(weekStart * 1000).substring(0, 10)));
        assertEquals(7 * 86400 - 1, TimeUtils.String2Stamp_Thisweek_end() - weekStart);
        long monthStart = TimeUtils.String2Stamp_Thismonth();
        assertEquals("01 00:00:00", TimeUtils.stamp2String(monthStart * 1000).substring(8));
        String monthEnd = TimeUtils.stamp2String(TimeUtils.String2Stamp_Thismonth_end() * 1000);
        assertEquals(TimeUtils.stamp2String(monthStart * 1000).substring(0, 7), monthEnd.substring(0, 7));
        assertEquals("01 00:00:00", TimeUtils.stamp2String((TimeUtils.String2Stamp_Thismonth_end() + 1) * 1000).substring(8));
    }
}
