/*
 * Holds one week's sleep summary as read from JSON by Gson. Each @SerializedName names the exact
 * key, and @Expose marks every field for inclusion. Only userId and weekTotalSleepDuration are
 * Integer; the other seven fields, including the week number, the timestamps and the other totals,
 * are kept as String, so callers must parse them before any arithmetic. A missing key leaves its
 * field null. Each accessor only reads or writes one field.
 */
package com.braveto.w22.utils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WeekSummaryObj {

    @SerializedName("userId")
    @Expose
    private Integer userId;
    @SerializedName("weekNumber")
    @Expose
    private String weekNumber;
    @SerializedName("weekStartTimestamp")
    @Expose
    private String weekStartTimestamp;
    @SerializedName("weekEndTimestamp")
    @Expose
    private String weekEndTimestamp;
    /**
     * Unlike the deep and light totals beside it, the overall duration is numeric, so a
     * non-integer value in the JSON makes parsing fail.
     */
    @SerializedName("weekTotalSleepDuration")
    @Expose
    private Integer weekTotalSleepDuration;
    @SerializedName("weekTotalDeepSleepDuration")
    @Expose
    private String weekTotalDeepSleepDuration;
    /**
     * The key spells light with a lower-case l, unlike the Deep key above; it must match the
     * server's key exactly.
     */
    @SerializedName("weekTotallightSleepDuration")
    @Expose
    private String weekTotallightSleepDuration;
    @SerializedName("weekTotalWakeupTime")
    @Expose
    private String weekTotalWakeupTime;
    @SerializedName("weekTotalWakeups")
    @Expose
    private String weekTotalWakeups;

    /**
     * 
     * @return
     *     The userId
     */
    public Integer getUserId() {
        return userId;
    }

    /**
     * 
     * @param userId
     *     The userId
     */
    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    /**
     * 
     * @return
     *     The weekNumber
     */
    public String getWeekNumber() {
        return weekNumber;
    }

    /**
     * 
     * @param weekNumber
     *     The weekNumber
     */
    public void setWeekNumber(String weekNumber) {
        this.weekNumber = weekNumber;
    }

    /**
     * 
     * @return
     *     The weekStartTimestamp
     */
    public String getWeekStartTimestamp() {
        return weekStartTimestamp;
    }

    /**
     * 
     * @param weekStartTimestamp
     *     The weekStartTimestamp
     */
    public void setWeekStartTimestamp(String weekStartTimestamp) {
        this.weekStartTimestamp = weekStartTimestamp;
    }

    /**
     * 
     * @return
     *     The weekEndTimestamp
     */
    public String getWeekEndTimestamp() {
        return weekEndTimestamp;
    }

    /**
     * 
     * @param weekEndTimestamp
     *     The weekEndTimestamp
     */
    public void setWeekEndTimestamp(String weekEndTimestamp) {
        this.weekEndTimestamp = weekEndTimestamp;
    }

    /**
     * 
     * @return
     *     The weekTotalSleepDuration
     */
    public Integer getWeekTotalSleepDuration() {
        // Returns null when the key was absent, so check the result before unboxing it to an int.
        return weekTotalSleepDuration;
    }

    /**
     * 
     * @param weekTotalSleepDuration
     *     The weekTotalSleepDuration
     */
    public void setWeekTotalSleepDuration(Integer weekTotalSleepDuration) {
        this.weekTotalSleepDuration = weekTotalSleepDuration;
    }

    /**
     * 
     * @return
     *     The weekTotalDeepSleepDuration
     */
    public String getWeekTotalDeepSleepDuration() {
        return weekTotalDeepSleepDuration;
    }

    /**
     * 
     * @param weekTotalDeepSleepDuration
     *     The weekTotalDeepSleepDuration
     */
    public void setWeekTotalDeepSleepDuration(String weekTotalDeepSleepDuration) {
        this.weekTotalDeepSleepDuration = weekTotalDeepSleepDuration;
    }

    /**
     * 
     * @return
     *     The weekTotallightSleepDuration
     */
    public String getWeekTotallightSleepDuration() {
        return weekTotallightSleepDuration;
    }

    /**
     * 
     * @param weekTotallightSleepDuration
     *     The weekTotallightSleepDuration
     */
    public void setWeekTotallightSleepDuration(String weekTotallightSleepDuration) {
        this.weekTotallightSleepDuration = weekTotallightSleepDuration;
    }

    /**
     * 
     * @return
     *     The weekTotalWakeupTime
     */
    public String getWeekTotalWakeupTime() {
        return weekTotalWakeupTime;
    }

    /**
     * 
     * @param weekTotalWakeupTime
     *     The weekTotalWakeupTime
     */
    public void setWeekTotalWakeupTime(String weekTotalWakeupTime) {
        this.weekTotalWakeupTime = weekTotalWakeupTime;
    }

    /**
     * 
     * @return
     *     The weekTotalWakeups
     */
    public String getWeekTotalWakeups() {
        // Callers must convert this count from text before comparing it or adding to it.
        return weekTotalWakeups;
    }

    /**
     * 
     * @param weekTotalWakeups
     *     The weekTotalWakeups
     */
    public void setWeekTotalWakeups(String weekTotalWakeups) {
        this.weekTotalWakeups = weekTotalWakeups;
    }

}
