package com.braveto.w22.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.braveto.w22.utils.PrefUtils;

/** The day/week/month report requests send the user and the range in seconds of the local calendar. */
@RunWith(RobolectricTestRunner.class)
public class HttpUrlRequestTest {

    private static final long MAR_13_15H = 1710342000000L; // Wednesday 2024-03-13 15:00 UTC
    private final TimeZone saved = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(saved);
    }

    @Test
    public void reportRangesAreWholeDaysWeeksAndMonths() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        PrefUtils.setString(RuntimeEnvironment.getApplication(), "User_Info_UserId", "7");
        HttpUrlRequest r = HttpUrlRequest.getInstance();

        HashMap<String, String> day = r.getMapDaily(MAR_13_15H);
        assertRange(day, 1710288000L, 1710288000L + 86400 - 1, "hour");
        assertEquals("7", day.get("userId"));
        assertTrue(day.containsKey("time_zone"));
        // weeks start on Sunday 2024-03-10; the PHP form sends the zone as headers instead
        HashMap<String, String> week = r.getMapWeeklyPhp(MAR_13_15H);
        assertRange(week, 1710028800L, 1710028800L + 7 * 86400 - 1, "day");
        assertFalse(week.containsKey("time_zone"));
        assertRange(r.getMapMonthly(MAR_13_15H), 1709251200L, 1711929600L - 1, "day");
        // chart pages pass ms: one day is grouped by hour, more by day
        assertRange(r.getMapForStartEnd(1710288000000L, 1710374399999L), 1710288000L, 1710374399L, "hour");
        assertEquals("day", r.getMapForStartEnd(1710028800000L, 1710633599999L).get("groupType"));
    }

    private static void assertRange(HashMap<String, String> params, long begin, long end, String groupType) {
        assertEquals(String.valueOf(begin), params.get("begingTimestamp"));
        assertEquals(String.valueOf(end), params.get("endTimestamp"));
        assertEquals(groupType, params.get("groupType"));
    }
}
