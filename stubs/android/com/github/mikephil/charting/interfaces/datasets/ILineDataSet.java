// Stand-in for MPAndroidChart's ILineDataSet, written from the app's callers.
package com.github.mikephil.charting.interfaces.datasets;

/**
 * Element type of LineData; LineDataSet is one.
 */
public interface ILineDataSet {
}
