/*
 * Holds one day's sleep record as read from JSON by Gson. Each @SerializedName gives the exact
 * JSON key, and @Expose keeps the field when Gson is built to skip fields without that annotation.
 * Every value is a boxed Integer, so a key missing from the JSON leaves null, and unboxing that
 * null into an int throws NullPointerException. Each getter and setter only reads or writes one
 * field.
 */
package com.braveto.w22.utils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WeekDaysDatum {

    /**
     * The timestamps are Integer, so a JSON value above 2147483647 fails to parse into these
     * fields.
     */
    @SerializedName("lightSleepTimestamp")
    @Expose
    private Integer lightSleepTimestamp;
    @SerializedName("beginSleepTimestamp")
    @Expose
    private Integer beginSleepTimestamp;
    @SerializedName("endSleepTimestamp")
    @Expose
    private Integer endSleepTimestamp;
    @SerializedName("userId")
    @Expose
    private Integer userId;
    @SerializedName("groupIndex")
    @Expose
    private Integer groupIndex;
    @SerializedName("deepSleepTimestamp")
    @Expose
    private Integer deepSleepTimestamp;
    /**
     * The JSON key starts with a capital W, while the Java field starts with lower case. The key
     * string, not the field name, must match the server's spelling, so renaming the field is
     * harmless but editing the key is not.
     */
    @SerializedName("WakeUpminutes")
    @Expose
    private Integer wakeUpminutes;
    /**
     * This key uses a lower-case u, unlike WakeUpminutes above; each key must be copied exactly.
     */
    @SerializedName("wakeupCount")
    @Expose
    private Integer wakeupCount;

    /**
     * 
     * @return
     *     The lightSleepTimestamp
     */
    public Integer getLightSleepTimestamp() {
        return lightSleepTimestamp;
    }

    /**
     * 
     * @param lightSleepTimestamp
     *     The lightSleepTimestamp
     */
    public void setLightSleepTimestamp(Integer lightSleepTimestamp) {
        this.lightSleepTimestamp = lightSleepTimestamp;
    }

    /**
     * 
     * @return
     *     The beginSleepTimestamp
     */
    public Integer getBeginSleepTimestamp() {
        return beginSleepTimestamp;
    }

    /**
     * 
     * @param beginSleepTimestamp
     *     The beginSleepTimestamp
     */
    public void setBeginSleepTimestamp(Integer beginSleepTimestamp) {
        this.beginSleepTimestamp = beginSleepTimestamp;
    }

    /**
     * 
     * @return
     *     The endSleepTimestamp
     */
    public Integer getEndSleepTimestamp() {
        return endSleepTimestamp;
    }

    /**
     * 
     * @param endSleepTimestamp
     *     The endSleepTimestamp
     */
    public void setEndSleepTimestamp(Integer endSleepTimestamp) {
        this.endSleepTimestamp = endSleepTimestamp;
    }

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
     *     The groupIndex
     */
    public Integer getGroupIndex() {
        return groupIndex;
    }

    /**
     * 
     * @param groupIndex
     *     The groupIndex
     */
    public void setGroupIndex(Integer groupIndex) {
        this.groupIndex = groupIndex;
    }

    /**
     * 
     * @return
     *     The deepSleepTimestamp
     */
    public Integer getDeepSleepTimestamp() {
        return deepSleepTimestamp;
    }

    /**
     * 
     * @param deepSleepTimestamp
     *     The deepSleepTimestamp
     */
    public void setDeepSleepTimestamp(Integer deepSleepTimestamp) {
        this.deepSleepTimestamp = deepSleepTimestamp;
    }

    /**
     * 
     * @return
     *     The wakeUpminutes
     */
    public Integer getWakeUpminutes() {
        // Returns null when the JSON had no WakeUpminutes key, so callers should check it before
        // unboxing.
        return wakeUpminutes;
    }

    /**
     * 
     * @param wakeUpminutes
     *     The WakeUpminutes
     */
    public void setWakeUpminutes(Integer wakeUpminutes) {
        this.wakeUpminutes = wakeUpminutes;
    }

    /**
     * 
     * @return
     *     The wakeupCount
     */
    public Integer getWakeupCount() {
        return wakeupCount;
    }

    /**
     * 
     * @param wakeupCount
     *     The wakeupCount
     */
    public void setWakeupCount(Integer wakeupCount) {
        this.wakeupCount = wakeupCount;
    }

}
