package com.braveto.w22.utils;

import java.util.Comparator;

/**
 * Date strings ("yyyy-MM-dd..." ) newest first, so the first entries of a sorted list are the
 * most recent days.
 */
public class MyComparator implements Comparator<String> {

    @Override
    public int compare(String lhs, String rhs) {
        if (lhs == null) {
            return rhs == null ? 0 : 1;
        }
        if (rhs == null) {
            return -1;
        }
        return rhs.compareTo(lhs);
    }
}
