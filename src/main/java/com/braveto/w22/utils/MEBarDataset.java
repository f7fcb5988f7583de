package com.braveto.w22.utils;

import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

/**
 * Bar data set of the mood/energy report; MEChartFragment styles it.
 */
public class MEBarDataset extends BarDataSet {

    public MEBarDataset(List<BarEntry> values, String label) {
        super(values, label);
    }
}
