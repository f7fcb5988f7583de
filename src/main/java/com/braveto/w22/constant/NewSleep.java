package com.braveto.w22.constant;

import com.alibaba.fastjson.JSON;

/**
 * One sleep event of the watch, kept as fastjson in the offline upload queue (item of
 * "sleepDetailNewVos") and in "previous_sleep_data". Timestamps are seconds as text;
 * groupIndex is the day (yyyyMMdd) the event ends on; sleepType "0" light, "1" deep,
 * "2" wake-up.
 */
public class NewSleep {

    public String cmd;

    public long time;

    public String userId;

    public String groupIndex;

    public String beginSleepTimestamp;

    public String endSleepTimestamp;

    public String sleepType;

    public String mac;

    public int rating;

    /**
     * Used by fastjson when reading an event back.
     */
    public NewSleep() {
    }

    public NewSleep(String cmd, long time, String userId, String groupIndex,
                    String beginSleepTimestamp, String endSleepTimestamp, String sleepType,
                    String mac, int rating) {
        this.cmd = cmd;
        this.time = time;
        this.userId = userId;
        this.groupIndex = groupIndex;
        this.beginSleepTimestamp = beginSleepTimestamp;
        this.endSleepTimestamp = endSleepTimestamp;
        this.sleepType = sleepType;
        this.mac = mac;
        this.rating = rating;
    }

    public long getTime() {
        return time;
    }

    /**
     * Reads one event from its fastjson text.
     */
    public static NewSleep toObject(String json) {
        return JSON.parseObject(json, NewSleep.class);
    }
}
