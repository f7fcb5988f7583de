/*
 * Gson target for a day's heart-rate statistics: public fields filled by key name and read back
 * through the getters.
 */
package com.braveto.w22.constant;

import java.util.List;

/**
 * 心率数据日统计实体 (Gson: JsonUtil.parseOneDay). statusCode 1 means info holds data.
 */
public class HeartRateDayCount {

    public int statusCode;

    /**
     * Null when the key is missing, so check the status code and this field before use.
     */
    public List<HeartRateDataMain> info;

    public int getStatusCode() {
        return statusCode;
    }

    public List<HeartRateDataMain> getInfo() {
        return info;
    }

    public static class HeartRateDataMain {

        /**
         * A float, so Gson parses it as a number; maxHr and minHr are strings and have to be
         * parsed by the reader, and a non-numeric avg value fails the whole parse.
         */
        public float avgHr;

        public String maxHr;

        public String minHr;

        public String measuredate;

        public float getAvgHr() {
            return avgHr;
        }

        public String getMaxHr() {
            return maxHr;
        }

        public String getMinHr() {
            return minHr;
        }

        public String getMeasuredate() {
            return measuredate;
        }
    }
}
