package com.braveto.w22.utils;

import com.braveto.w22.constant.MainDataList;

import java.util.Comparator;

/**
 * Newest first by measuredate ("yyyy-MM-dd HH:mm:ss", which sorts as text in time order), so
 * that get(0) of a sorted list is the latest record. A missing date sorts last.
 */
public class MainDataListComparator implements Comparator<MainDataList> {

    @Override
    public int compare(MainDataList lhs, MainDataList rhs) {
        String l = lhs.getMeasuredate();
        String r = rhs.getMeasuredate();
        if (l == null) {
            return r == null ? 0 : 1;
        }
        if (r == null) {
            return -1;
        }
        return r.compareTo(l);
    }
}
