/*
 * Callbacks a host activity implements to leave or open ECG reports.
 */
package com.braveto.w22.fragment;

public interface EcgReportNavigator {
    void onEcgBack();
    void onEcgDataSelect(String ecgData, long profileId, long lastMeasureTime, String ecgPDF);
}
