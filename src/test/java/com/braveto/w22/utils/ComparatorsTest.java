/*
 * Sorts the same four measurement dates, one of them null, with three comparators and checks that
 * each gives newest-first order.
 */
package com.braveto.w22.utils;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import com.braveto.w22.adpter.Child;
import com.braveto.w22.constant.MainDataList;

/** The dashboard takes get(0) of a sorted day as its latest value and the first dates as the nearest days. */
public class ComparatorsTest {

    @Test
    public void measurementsSortNewestFirst() {
        List<MainDataList> steps = new ArrayList<MainDataList>();
        List<Child> rows = new ArrayList<Child>();
        // The null date is kept as a null measuredate and as timestamp 0, and both expectations
        // put it last.
        for (String date : new String[]{"2024-03-10 08:00:00", null, "2024-03-10 21:30:00", "2024-03-09 23:59:59"}) {
            MainDataList m = new MainDataList();
            m.setMeasuredate(date);
            steps.add(m);
            Child c = new Child();
            // Child timestamps are in seconds, which is why stamp2String below is given the value
            // multiplied by 1000.
            c.setTimestamp(date == null ? 0 : TimeUtils.String2Stamp(date));
            rows.add(c);
        }
        Collections.sort(steps, new MainDataListComparator());
        assertEquals(Arrays.asList("2024-03-10 21:30:00", "2024-03-10 08:00:00", "2024-03-09 23:59:59", null),
                Arrays.asList(steps.get(0).measuredate, steps.get(1).measuredate, steps.get(2).measuredate, steps.get(3).measuredate));
        Collections.sort(rows, new MeasureChildComparator());
        assertEquals("2024-03-10 21:30:00", TimeUtils.stamp2String(rows.get(0).getTimestamp() * 1000));
        assertEquals(0, rows.get(3).getTimestamp());

        // MyComparator works on the date strings themselves, newest first, across three different
        // days.
        List<String> dates = new ArrayList<String>(Arrays.asList("2024-03-08 10:00:00", "2024-03-10 09:00:00", "2024-03-09 12:00:00"));
        Collections.sort(dates, new MyComparator());
        assertEquals(Arrays.asList("2024-03-10 09:00:00", "2024-03-09 12:00:00", "2024-03-08 10:00:00"), dates);
    }
}
