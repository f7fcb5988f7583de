package com.braveto.w22.adpter;

/**
 * One ECG report of the list: server id, result ("Normal" or other), measure time in seconds
 * and the URL of its PDF (null when the server sent none).
 */
public class EcgReportModel {

    private int id;

    private String measureData;

    private long measureTimestamp;

    private String ecgPDF;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMeasureData() {
        return measureData;
    }

    public void setMeasureData(String measureData) {
        this.measureData = measureData;
    }

    public long getMeasureTimestamp() {
        return measureTimestamp;
    }

    public void setMeasureTimestamp(long measureTimestamp) {
        this.measureTimestamp = measureTimestamp;
    }

    public String getEcgPDF() {
        return ecgPDF;
    }
}
