/*
 * Holds one day's sleep record for SleepDayListAdapter. It keeps display-ready strings for the
 * times, durations and wake-up count, plus the deep-sleep segments, wake-up times and start/end
 * array that feed the row's chart. It has no logic: each getter returns what its setter stored,
 * and every field is null until it is set.
 */
package com.braveto.w22.adpter;

import com.braveto.w22.constant.SleepDayCount;

import java.util.List;

public class SleepDayListItem {
    /**
     * Passed unchanged to the row's SleepDataView together with wakeuptime and start2End.
     */
    private List<SleepDayCount.SleepDeep> deepsleep;
    private List<SleepDayCount.SleepWakeUp> wakeuptime;
    private String beginTime;
    private String endTime;
    private String totalDuration;
    /**
     * Handed as-is to SleepDataView.setData as its third argument.
     */
    private String[] start2End;
    private String deepSleepDuration;
    /**
     * The adapter rewrites "h " and "m" in this string, so "7h 30m" reaches the chart as
     * "7:30:00". The unmodified string is what the row's text shows.
     */
    private String lightSleepDuration;
    /**
     * Held as a string and shown after the wake-up label; nothing here does arithmetic with it.
     */
    private String wakeupCount;

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getTotalDuration() {
        return totalDuration;
    }

    public void setTotalDuration(String totalDuration) {
        this.totalDuration = totalDuration;
    }

    public String getDeepSleepDuration() {
        return deepSleepDuration;
    }

    public void setDeepSleepDuration(String deepSleepDuration) {
        this.deepSleepDuration = deepSleepDuration;
    }

    public String getLightSleepDuration() {
        return lightSleepDuration;
    }

    public void setLightSleepDuration(String lightSleepDuration) {
        this.lightSleepDuration = lightSleepDuration;
    }

    public String getWakeupCount() {
        return wakeupCount;
    }

    public void setWakeupCount(String wakeupCount) {
        this.wakeupCount = wakeupCount;
    }

    public List<SleepDayCount.SleepDeep> getDeepsleep() {
        return deepsleep;
    }

    public void setDeepsleep(List<SleepDayCount.SleepDeep> deepsleep) {
        this.deepsleep = deepsleep;
    }

    public List<SleepDayCount.SleepWakeUp> getWakeuptime() {
        return wakeuptime;
    }

    public void setWakeuptime(List<SleepDayCount.SleepWakeUp> wakeuptime) {
        this.wakeuptime = wakeuptime;
    }

    public String[] getStart2End() {
        return start2End;
    }

    public void setStart2End(String[] start2End) {
        this.start2End = start2End;
    }
}
