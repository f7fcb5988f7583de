/*
 * Holds a day's sleep data as public fields with getters and setters: a status code, a list of
 * SleepAll session summaries, deep-sleep segments and wake-up times. The nested classes are inner,
 * not static, so each instance needs an enclosing SleepDayCount to be created. SleepDeep sorts
 * itself by start value, latest first.
 */
package com.braveto.w22.constant;

import android.support.annotation.NonNull;

import java.util.List;

public class SleepDayCount {

    public int statusCode;
    public List<SleepAll> data;

    public List<SleepDeep> deepsleep;
    public List<SleepWakeUp> wakeuptime;

    public List<SleepAll> getData() {
        return data;
    }

    public void setData(List<SleepAll> data) {
        this.data = data;
    }

    public List<SleepDeep> getDeepsleep() {
        return deepsleep;
    }

    public void setDeepsleep(List<SleepDeep> deepsleep) {
        this.deepsleep = deepsleep;
    }

    public List<SleepWakeUp> getWakeuptime() {
        return wakeuptime;
    }

    public void setWakeuptime(List<SleepWakeUp> wakeuptime) {
        this.wakeuptime = wakeuptime;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * One sleep session, held as strings except wakeupTimes, which is an int. measureData and
     * measuredate are two separate fields with their own accessors.
     */
    public class SleepAll {
        public String startSleepTime;
        public String stopSleepTime;
        public String deepSleepTime;
        public String lightSleepTime;
        public int wakeupTimes;
        public String measureData;

        public String measuredate;


        public String getDeepSleepTime() {
            return deepSleepTime;
        }

        public void setDeepSleepTime(String deepSleepTime) {
            this.deepSleepTime = deepSleepTime;
        }

        public String getLightSleepTime() {
            return lightSleepTime;
        }

        public void setLightSleepTime(String lightSleepTime) {
            this.lightSleepTime = lightSleepTime;
        }

        public String getMeasureData() {
            return measureData;
        }

        public void setMeasureData(String measureData) {
            this.measureData = measureData;
        }

        public String getStartSleepTime() {
            return startSleepTime;
        }

        public void setStartSleepTime(String startSleepTime) {
            this.startSleepTime = startSleepTime;
        }

        public String getStopSleepTime() {
            return stopSleepTime;
        }

        public void setStopSleepTime(String stopSleepTime) {
            this.stopSleepTime = stopSleepTime;
        }

        public int getWakeupTimes() {
            return wakeupTimes;
        }

        public void setWakeupTimes(int wakeupTimes) {
            this.wakeupTimes = wakeupTimes;
        }

        public String getMeasuredate() {
            return measuredate;
        }

        public void setMeasuredate(String measuredate) {
            this.measuredate = measuredate;
        }

    }

    /**
     * Implements raw Comparable, so compareTo casts its argument. Comparing against anything but a
     * SleepDeep throws ClassCastException.
     */
    public class SleepDeep implements Comparable {
        /**
         * The int fields are what compareTo orders by. The string forms are stored separately, and
         * nothing checks the two against each other.
         */
        public int startdeepsleepLong;
        public int stopdeepsleepLong;
        public String startdeepsleep;
        public String stopdeepsleep;
        public int type;

        public int getStartdeepsleepLong() {
            return startdeepsleepLong;
        }

        public void setStartdeepsleepLong(int startdeepsleepLong) {
            this.startdeepsleepLong = startdeepsleepLong;
        }

        public int getStopdeepsleepLong() {
            return stopdeepsleepLong;
        }

        public void setStopdeepsleepLong(int stopdeepsleepLong) {
            this.stopdeepsleepLong = stopdeepsleepLong;
        }

        public String getStartdeepsleep() {
            return startdeepsleep;
        }

        public void setStartdeepsleep(String startdeepsleep) {
            this.startdeepsleep = startdeepsleep;
        }

        public String getStopdeepsleep() {
            return stopdeepsleep;
        }

        public void setStopdeepsleep(String stopdeepsleep) {
            this.stopdeepsleep = stopdeepsleep;
        }

        @Override
        public int compareTo(@NonNull Object o) {
            // Returns 1 when this start is smaller and -1 when it is larger, which reverses the
            // natural order. Starts 100, 300 and 200 sort to 300, 200, 100. Equal starts give 0,
            // and stop values and type are never compared.
            int index = 0;
            if (this.getStartdeepsleepLong() == ((SleepDeep) o).getStartdeepsleepLong()) {
                index = 0;
            } else if (this.getStartdeepsleepLong() < ((SleepDeep) o).getStartdeepsleepLong()) {
                index = 1;

            } else {
                index = -1;
            }
            return index;
        }
    }

    /**
     * Wraps one wake-up time string. SleepDayCount and SleepDayListItem each hold lists of these.
     */
    public class SleepWakeUp {
        public String wakeuptime;

        public String getWakeuptime() {
            return wakeuptime;
        }

        public void setWakeuptime(String wakeuptime) {
            this.wakeuptime = wakeuptime;
        }
    }
}
