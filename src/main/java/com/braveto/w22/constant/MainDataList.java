package com.braveto.w22.constant;

import java.io.Serializable;

/**
 * One measurement of the dashboard lists: measuretype (e.g. "Steps", "SLEEP DEEP"),
 * measureData (value as text) and measuredate ("yyyy-MM-dd HH:mm:ss"). Stored whole with
 * PrefUtils2SaveObj, so it is Serializable.
 */
public class MainDataList implements Serializable {

    private static final long serialVersionUID = 1L;

    public String measureData;

    public String measuredate;

    public String measuretype;

    public String quality;

    public String endSleepTime;

    public String getMeasureData() {
        return measureData;
    }

    public void setMeasureData(String measureData) {
        this.measureData = measureData;
    }

    public String getMeasuredate() {
        return measuredate;
    }

    public void setMeasuredate(String measuredate) {
        this.measuredate = measuredate;
    }

    public String getMeasuretype() {
        return measuretype;
    }

    public void setMeasuretype(String measuretype) {
        this.measuretype = measuretype;
    }

    public String getQuality() {
        return quality;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public String getEndSleepTime() {
        return endSleepTime;
    }

    public void setEndSleepTime(String endSleepTime) {
        this.endSleepTime = endSleepTime;
    }
}
