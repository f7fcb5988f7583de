package com.braveto.w22.utils;

/**
 * Holds the samples of an ECG measurement for the test upload in BpMyReport_MonthFragment, which
 * sends nothing while data is null.
 */
public class ECG_MeasureCount {

    public static float[] data;
}
