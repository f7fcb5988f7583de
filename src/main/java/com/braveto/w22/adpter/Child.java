/*
 * Holds one timeline row as plain fields, each filled through its setter and read back through its
 * getter, with no logic between them. The copy constructor duplicates a row field by field. Every
 * field is a primitive or a String, so a copy can be edited without touching the original.
 * Sleep-only fields keep Java defaults (0 or null) on rows of other measure types.
 */
package com.braveto.w22.adpter;

/**
 * One row of the measurement timeline: measureType selects the row layout, name is the shown
 * value, quality "0" good / "1" average / other poor, image a drawable id, timestamp in
 * seconds. Sleep rows also carry deep/light sleep and wake-ups.
 */
public class Child {

    /**
     * Has a setter but no getter in this class, so once set it can only be read back through the
     * copy constructor.
     */
    private int id;

    private int userId;

    private String measureType;

    private String name;

    private String time;

    private String date;

    private String data;

    private String dateDay;

    private String dateFull;

    /**
     * Primitive long, so a row that never had setTimestamp called holds 0 rather than null.
     */
    private long timestamp;

    private String quality;

    private String bp;

    private int image;

    private String tag;

    /**
     * Stays 0 on non-sleep rows, and so do lightSleep and wakeUp, so a zero here does not by
     * itself mark a sleep row.
     */
    private long deepSleep;

    private long lightSleep;

    private long wakeUp;

    private String deepSleepTime;

    /**
     * Leaves every String null and every number 0, so the row is empty until the setters run.
     */
    public Child() {
    }

    /**
     * Copies every field of another row.
     */
    public Child(Child other) {
        // Each field must be listed here by hand: a field added to the class but not to this
        // constructor is silently lost on copy. A null argument throws NullPointerException at
        // this first access.
        this.id = other.id;
        this.userId = other.userId;
        this.measureType = other.measureType;
        this.name = other.name;
        this.time = other.time;
        this.date = other.date;
        this.data = other.data;
        this.dateDay = other.dateDay;
        this.dateFull = other.dateFull;
        this.timestamp = other.timestamp;
        this.quality = other.quality;
        this.bp = other.bp;
        this.image = other.image;
        this.tag = other.tag;
        // Copied as plain longs; with Strings immutable, no copied value is shared in a way that
        // later changes could affect.
        this.deepSleep = other.deepSleep;
        this.lightSleep = other.lightSleep;
        this.wakeUp = other.wakeUp;
        this.deepSleepTime = other.deepSleepTime;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getMeasureType() {
        return measureType;
    }

    public void setMeasureType(String measureType) {
        this.measureType = measureType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getDateDay() {
        return dateDay;
    }

    public void setDateDay(String dateDay) {
        this.dateDay = dateDay;
    }

    public String getDateFull() {
        return dateFull;
    }

    public void setDateFull(String dateFull) {
        this.dateFull = dateFull;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getQuality() {
        return quality;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public String getBp() {
        return bp;
    }

    public void setBp(String bp) {
        this.bp = bp;
    }

    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public long getDeepSleep() {
        return deepSleep;
    }

    public void setDeepSleep(long deepSleep) {
        this.deepSleep = deepSleep;
    }

    public long getLightSleep() {
        return lightSleep;
    }

    public void setLightSleep(long lightSleep) {
        this.lightSleep = lightSleep;
    }

    public long getWakeUp() {
        return wakeUp;
    }

    public void setWakeUp(long wakeUp) {
        this.wakeUp = wakeUp;
    }

    public String getDeepSleepTime() {
        return deepSleepTime;
    }

    public void setDeepSleepTime(String deepSleepTime) {
        this.deepSleepTime = deepSleepTime;
    }
}
