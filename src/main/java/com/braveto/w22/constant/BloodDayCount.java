/*
 * Gson target for a day's blood pressure statistics: Gson fills the public fields directly from
 * the keys of the same name, and the getters only read them back.
 */
package com.braveto.w22.constant;

import java.util.List;

/**
 * 血压数据日统计实体 (Gson: JsonUtil.parseOneDay). Keys: statusCode, info[].
 */
public class BloodDayCount {

    public int statusCode;

    /**
     * Gson leaves this null when the answer has no "info" key, so check for null before iterating.
     */
    public List<BloodInfo> info;

    public List<BloodInfo> getInfo() {
        return info;
    }

    /**
     * One blood pressure reading: measureData "sys/dia", measuredate, measuretype.
     */
    public static class BloodInfo {

        /**
         * Both pressures arrive in one string, so reading them as numbers needs a split at the
         * slash.
         */
        public String measureData;

        public String measuredate;

        public String measuretype;

        public String getMeasureData() {
            return measureData;
        }

        public String getMeasuredate() {
            return measuredate;
        }

        public String getMeasuretype() {
            return measuretype;
        }
    }
}
