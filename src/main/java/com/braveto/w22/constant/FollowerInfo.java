/*
 * Gson target for the list of my followers. Gson writes the public fields by key name, and the
 * getters just return them. An answer fills either data or info, depending on the server, so a
 * reader has to try both. Only the row class FrendsInfo is Serializable, so a Bundle can carry a
 * list of rows but not this wrapper. The row setters change the local copy only; nothing here
 * sends the change anywhere.
 */
package com.braveto.w22.constant;

import java.io.Serializable;
import java.util.List;

/**
 * People who follow me (Gson: JsonUtil.parseOneDay). The PHP API answers with the list under
 * "data", the legacy server under "info"; both hold the same rows.
 */
public class FollowerInfo {

    /**
     * Plain int, so a missing key reads as 0 rather than null.
     */
    public int statusCode;

    /**
     * Gson leaves whichever of data and info the answer lacks as null. A reader should take the
     * non-null one and treat both null as an empty list.
     */
    public List<FrendsInfo> data;

    public List<FrendsInfo> info;

    public List<FrendsInfo> getData() {
        return data;
    }

    public List<FrendsInfo> getInfo() {
        return info;
    }

    /**
     * One follower. appstatus "1" = accepted; sex "1" male, "2" female; care* "1" = that
     * measurement is shared. Serializable: lists of it travel in a Bundle.
     */
    public static class FrendsInfo implements Serializable {

        /**
         * Fixed so rows written into a Bundle read back into the same class shape; changing it
         * breaks reading rows serialized under the old value.
         */
        private static final long serialVersionUID = 1L;

        /**
         * An int here but a long in FollowingInfo's row, so ids from the two lists need widening
         * before comparison.
         */
        public int userId;
        public String name;
        public String sex;
        public String appstatus;
        public String followerRemarks;
        /**
         * A long, separate from userId; it is the key of the friendship row, not of the person.
         */
        public long friendsTableId;
        /**
         * An int flag, unlike appstatus and the care flags, which are strings; compare it with ==,
         * not equals.
         */
        public int isGuardian;
        /**
         * Each care flag is compared as text against "1"; a null value (key absent) should be read
         * as not shared.
         */
        public String careBloodPressure;
        public String careBreathRate;
        public String careEcg;
        public String careFatigue;
        public String careHeartRate;
        public String careMood;
        public String careOxygen;
        public String careSleepQuality;
        public String careSteps;
        public String careUv;

        public int getUserId() {
            return userId;
        }

        public String getName() {
            return name;
        }

        public String getSex() {
            return sex;
        }

        public String getAppstatus() {
            return appstatus;
        }

        /**
         * Setters on appstatus, remarks, the guardian flag and the care flags let a screen update
         * its local row after an action without reparsing the list.
         */
        public void setAppstatus(String appstatus) {
            this.appstatus = appstatus;
        }

        public String getFollowerRemarks() {
            return followerRemarks;
        }

        public void setFollowerRemarks(String followerRemarks) {
            this.followerRemarks = followerRemarks;
        }

        public long getFriendsTableId() {
            return friendsTableId;
        }

        public int getIsGuardian() {
            return isGuardian;
        }

        public void setIsGuardian(int isGuardian) {
            this.isGuardian = isGuardian;
        }

        public String getCareBloodPressure() {
            return careBloodPressure;
        }

        public void setCareBloodPressure(String careBloodPressure) {
            this.careBloodPressure = careBloodPressure;
        }

        public String getCareBreathRate() {
            return careBreathRate;
        }

        public void setCareBreathRate(String careBreathRate) {
            this.careBreathRate = careBreathRate;
        }

        public String getCareEcg() {
            return careEcg;
        }

        public void setCareEcg(String careEcg) {
            this.careEcg = careEcg;
        }

        public String getCareFatigue() {
            return careFatigue;
        }

        public void setCareFatigue(String careFatigue) {
            this.careFatigue = careFatigue;
        }

        public String getCareHeartRate() {
            return careHeartRate;
        }

        public void setCareHeartRate(String careHeartRate) {
            this.careHeartRate = careHeartRate;
        }

        public String getCareMood() {
            return careMood;
        }

        public void setCareMood(String careMood) {
            this.careMood = careMood;
        }

        public String getCareOxygen() {
            return careOxygen;
        }

        public void setCareOxygen(String careOxygen) {
            this.careOxygen = careOxygen;
        }

        public String getCareSleepQuality() {
            return careSleepQuality;
        }

        public void setCareSleepQuality(String careSleepQuality) {
            this.careSleepQuality = careSleepQuality;
        }

        public String getCareSteps() {
            return careSteps;
        }

        public void setCareSteps(String careSteps) {
            this.careSteps = careSteps;
        }

        public String getCareUv() {
            return careUv;
        }

        public void setCareUv(String careUv) {
            this.careUv = careUv;
        }
    }
}
