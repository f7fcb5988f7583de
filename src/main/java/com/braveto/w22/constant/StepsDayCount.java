/*
 * Holds a day's step statistics: calories burned, distance, total steps, a status code and a user
 * id. A list of StepsData detail records sits alongside them. All fields are public and also have
 * getters and setters.
 */
package com.braveto.w22.constant;

import java.util.List;

/**
 * 计步数据日统计实体
 */
public class StepsDayCount {

    /**
     * 热量消耗
     */
    public int caloriesburned;
    /**
     * 距离
     */
    public float distance;
    /**
     * 计步详细信息
     */
    public List<StepsData> info;
    /**
     * 状态码
     */
    public int statusCode;
    /**
     * userid
     */
    public int userId;

    /**
     * stepsInTotal is not a parameter, so it stays 0 until setStepsInTotal is called.
     */
    public StepsDayCount(int mCaloriesburned, float mDistance,
                         List<StepsData> mInfo, int mStatusCode, int mUserId) {
        caloriesburned = mCaloriesburned;
        distance = mDistance;
        info = mInfo;
        statusCode = mStatusCode;
        userId = mUserId;
    }

    /**
     * Leaves every field at its default: zero for the numbers and null for info.
     */
    public StepsDayCount() {
    }

    public int getCaloriesburned() {
        return caloriesburned;
    }

    public void setCaloriesburned(int caloriesburned) {
        this.caloriesburned = caloriesburned;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public List<StepsData> getInfo() {
        return info;
    }

    public void setInfo(List<StepsData> info) {
        this.info = info;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int stepsInTotal;

    public int getStepsInTotal() {
        return stepsInTotal;
    }

    public void setStepsInTotal(int stepsInTotal) {
        this.stepsInTotal = stepsInTotal;
    }

    /**
     * 计步详细信息
     */
    public class StepsData {
        /**
         * ID
         */
        public int ID;
        /**
         * 测量数据
         */
        public String measureData;
        /**
         * 日期
         */
        public String measuredate;
        /**
         * userID
         */
        public int userID;

        /**
         * Each detail record carries its own userID, separate from the parent's userId field.
         * Nothing here keeps the two equal.
         */
        public int getID() {
            return ID;
        }

        public void setID(int ID) {
            this.ID = ID;
        }

        /**
         * Kept as a raw string; this class does not parse or check it.
         */
        public String getMeasureData() {
            return measureData;
        }

        public void setMeasureData(String measureData) {
            this.measureData = measureData;
        }

        public String getMeasuredate() {
            return measuredate;
        }

        public void setMeasuredate(String measuredate) {
            this.measuredate = measuredate;
        }

        public int getUserID() {
            return userID;
        }

        public void setUserID(int userID) {
            this.userID = userID;
        }
    }

}
