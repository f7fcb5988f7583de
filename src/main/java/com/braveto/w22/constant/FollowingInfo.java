package com.braveto.w22.constant;

import java.io.Serializable;
import java.util.List;

/**
 * People I follow (Gson: JsonUtil.parseOneDay), list under "info".
 */
public class FollowingInfo {

    public int statusCode;

    /**
     * Null when the answer lacks "info", so check it before iterating.
     */
    public List<FollowingFrendsInfo> info;

    public List<FollowingFrendsInfo> getInfo() {
        return info;
    }

    /**
     * One followed person. appstatus "0" pending, "1" accepted, "2" refused; readStatus 0 =
     * unread; sex "1" male, "2" female.
     */
    public static class FollowingFrendsInfo implements Serializable {

        /**
         * A long here, while FollowerInfo's row uses an int; keep that in mind when matching
         * people across the two lists.
         */
        public long userId;
        public String name;
        public String remarks;
        public String sex;
        public String email;
        public String phoneNumber;
        public String appstatus;
        /**
         * A plain int, so a row without the key reads as 0, which counts as unread.
         */
        public int readStatus;
        public long friendsTableId;
        /**
         * Kept as raw text from the server; nothing in this class parses it into a date.
         */
        public String testDataUpdateTimeStr;
        public String careBloodPressure;
        public String careBreathRate;
        public String careEcg;
        public String careHeartRate;
        public String careMood;
        public String careSleepQuality;
        public String careSteps;

        public long getUserId() {
            return userId;
        }

        public String getName() {
            return name;
        }

        public String getRemarks() {
            return remarks;
        }

        public void setRemarks(String remarks) {
            this.remarks = remarks;
        }

        public String getSex() {
            return sex;
        }

        public String getEmail() {
            return email;
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }

        public String getAppstatus() {
            return appstatus;
        }

        public int getReadStatus() {
            return readStatus;
        }

        public long getFriendsTableId() {
            return friendsTableId;
        }

        public String getTestDataUpdateTimeStr() {
            return testDataUpdateTimeStr;
        }

        public String getCareBloodPressure() {
            return careBloodPressure;
        }

        public String getCareBreathRate() {
            return careBreathRate;
        }

        public String getCareEcg() {
            return careEcg;
        }

        public String getCareHeartRate() {
            return careHeartRate;
        }

        public String getCareMood() {
            return careMood;
        }

        public String getCareSleepQuality() {
            return careSleepQuality;
        }

        public String getCareSteps() {
            return careSteps;
        }
    }
}
