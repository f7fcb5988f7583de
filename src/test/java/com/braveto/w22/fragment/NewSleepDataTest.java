/*
 * Checks that Collections.sort puts NewSleepData nights in order of their begin stamp. Three
 * nights are added out of order and must come back earliest first, and the String time1 mirrors
 * each stamp so the order can be read back.
 */
package com.braveto.w22.fragment;

import static org.junit.Assert.assertEquals;

import java.util.Collections;
import java.util.Vector;

import org.junit.Test;

/** SleepExpandableActivity sorts the nights of a week (merged from several replies) by their begin time. */
public class NewSleepDataTest {

    @Test
    public void nightsOfAWeekSortByBeginTime() {
        Vector<NewSleepData> week = new Vector<NewSleepData>();
        for (long begin : new long[]{1710200000L, 1710030000L, 1710110000L}) {
            NewSleepData night = new NewSleepData();
            night.setTime1(String.valueOf(begin));
            night.setTime1Stamp(begin);
            // The second stamp falls as the begin rises (1710300000 − 1710200000 = 100000, but
            // 270000 for 1710030000), so sorting by it would reverse the order and fail the test.
            night.setTime2Stamp(1710300000L - begin);
            week.add(night);
        }
        Collections.sort(week);
        assertEquals("1710030000", week.get(0).getTime1());
        assertEquals("1710200000", week.get(2).getTime1());
    }
}
