// Stand-in for MPAndroidChart's EntryXComparator, written from the app's callers.
package com.github.mikephil.charting.utils;

import com.github.mikephil.charting.data.Entry;

import java.util.Comparator;

/**
 * Orders entries by x, ascending.
 */
public class EntryXComparator implements Comparator<Entry> {

    @Override
    public int compare(Entry entry1, Entry entry2) {
        return Float.compare(entry1.getX(), entry2.getX());
    }
}
