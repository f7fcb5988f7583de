// Stand-in for MPAndroidChart's IBarDataSet, written from the app's callers.
package com.github.mikephil.charting.interfaces.datasets;

/**
 * Element type of BarData; BarDataSet is one.
 */
public interface IBarDataSet {
}
