package com.braveto.w22.utils;

import com.braveto.w22.adpter.Child;

import java.util.Comparator;

/**
 * Timeline rows newest first by their timestamp (seconds).
 */
public class MeasureChildComparator implements Comparator<Child> {

    @Override
    public int compare(Child lhs, Child rhs) {
        long l = lhs.getTimestamp();
        long r = rhs.getTimestamp();
        return l < r ? 1 : (l == r ? 0 : -1);
    }
}
