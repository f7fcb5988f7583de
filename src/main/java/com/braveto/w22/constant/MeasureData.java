/*
 * Holds the three texts of one measurement line in a guardian notification; it is filled by
 * setters and read by getters, with no parsing.
 */
package com.braveto.w22.constant;

/**
 * A measurement shown in a guardian notification: type (e.g. "Blood Pressure"), time and value.
 */
public class MeasureData {

    private String measureType;

    private String measureTime;

    /**
     * Kept as display text, e.g. a "sys/dia" pair for blood pressure, so no numeric checks happen
     * here.
     */
    private String measureData;

    public String getMeasureType() {
        return measureType;
    }

    public void setMeasureType(String measureType) {
        this.measureType = measureType;
    }

    public String getMeasureTime() {
        return measureTime;
    }

    public void setMeasureTime(String measureTime) {
        this.measureTime = measureTime;
    }

    public String getMeasureData() {
        return measureData;
    }

    public void setMeasureData(String measureData) {
        this.measureData = measureData;
    }
}
