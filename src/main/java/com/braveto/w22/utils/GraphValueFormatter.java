/*
 * Value formatter for MPAndroidChart whose getFormattedValue returns null for every entry,
 * whatever the value or data set.
 */
package com.braveto.w22.utils;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.SimpleDateFormat;

public class GraphValueFormatter implements IValueFormatter {

	/**
	 * Pattern HH: turns a time like 14:05 into "14:".
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("HH:");
	GraphValueFormatter() {
	}

	@Override
	public String getFormattedValue(float value, Entry entry,
			int dataSetIndex, ViewPortHandler viewPortHandler) {
		return null;
	}
}
