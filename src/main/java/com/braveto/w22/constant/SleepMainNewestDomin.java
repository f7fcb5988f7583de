package com.braveto.w22.constant;

/**
 * Newest sleep summary of the dashboard: sleepTime ("yyyy-MM-dd HH:mm:ss"), light and deep
 * sleep in minutes and the number of wake-ups.
 */
public class SleepMainNewestDomin {

    private String sleepTime;

    private long sleepLight;

    private long sleepDeep;

    private long wakeUpTime;

    public String getSleepTime() {
        return sleepTime;
    }

    public void setSleepTime(String sleepTime) {
        this.sleepTime = sleepTime;
    }

    public long getSleepLight() {
        return sleepLight;
    }

    public void setSleepLight(long sleepLight) {
        this.sleepLight = sleepLight;
    }

    public long getSleepDeep() {
        return sleepDeep;
    }

    public void setSleepDeep(long sleepDeep) {
        this.sleepDeep = sleepDeep;
    }

    public long getWakeUpTime() {
        return wakeUpTime;
    }

    public void setWakeUpTime(long wakeUpTime) {
        this.wakeUpTime = wakeUpTime;
    }
}
