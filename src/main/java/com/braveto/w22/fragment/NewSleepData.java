package com.braveto.w22.fragment;

import android.support.annotation.NonNull;

/**
 * One night in the weekly sleep list: display texts plus the begin and end timestamps. Sorting
 * puts nights in time order by their begin timestamp, earliest first.
 */
public class NewSleepData implements Comparable<NewSleepData> {

    private String date;
    private String time1;
    private String time2;
    private String duration;
    private long time1Stamp;
    private long time2Stamp;

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime1() {
        return time1;
    }

    public void setTime1(String time1) {
        this.time1 = time1;
    }

    public String getTime2() {
        return time2;
    }

    public void setTime2(String time2) {
        this.time2 = time2;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setTime1Stamp(long time1Stamp) {
        this.time1Stamp = time1Stamp;
    }

    public void setTime2Stamp(long time2Stamp) {
        this.time2Stamp = time2Stamp;
    }

    @Override
    public int compareTo(@NonNull NewSleepData another) {
        return time1Stamp < another.time1Stamp ? -1 : (time1Stamp == another.time1Stamp ? 0 : 1);
    }
}
