/*
 * Reads and writes the signed-in user's data in the PrefUtils prefs: two id strings and a profile
 * stored as Gson JSON under one key. persistenceUserInfo writes that JSON and also copies name and
 * surname to separate keys. getUserInfoFromSP turns the JSON back into a UserInfo. UserInfo is a
 * plain holder whose three constructors chain, each longer one adding blood fields.
 */
package com.braveto.w22.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;

/**
 * The signed-in user: ids and profile, kept in the PrefUtils file.
 */
public class UserInformationUtils {

    /**
     * Key of the JSON profile; in this class only persistenceUserInfo writes it and only
     * getUserInfoFromSP reads it.
     */
    private static final String KEY_PROFILE = "User_Info_Profile";

    /**
     * Id of the user on the measurement server (pref "User_Info_UserId").
     */
    public static String getUserIDLocal(Context context) {
        // Gives "" rather than null when no id is stored, so callers must test for emptiness, not
        // null.
        return PrefUtils.getString(context, "User_Info_UserId", "");
    }

    /**
     * Id of the user on the account service (pref "User_Info_UserId_Helo").
     */
    public static String getUserIDOrig(Context context) {
        // Same empty-string default as getUserIDLocal; the two ids are stored and read
        // independently.
        return PrefUtils.getString(context, "User_Info_UserId_Helo", "");
    }

    /**
     * The stored profile, or null when none has been stored.
     */
    public static UserInfo getUserInfoFromSP(Context context) {
        String json = PrefUtils.getString(context, KEY_PROFILE, "");
        // Covers both a missing key, which yields the "" default, and an empty stored string.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        // Gson matches JSON keys to field names, so renaming a UserInfo field makes that value
        // come back null from profiles stored earlier. Malformed JSON makes Gson throw, and that
        // is not caught here.
        return new Gson().fromJson(json, UserInfo.class);
    }

    public static void persistenceUserInfo(Context context, UserInfo userInfo) {
        // userInfo must not be null, since getName is called on it below. Gson by default leaves
        // null fields out of the JSON, and they read back as null.
        PrefUtils.setString(context, KEY_PROFILE, new Gson().toJson(userInfo));
        // the SOS texts and guardian alerts read the name from these two keys
        PrefUtils.setString(context, "USER_INFO_NAME", userInfo.getName());
        PrefUtils.setString(context, "USER_INFO_SURNAME", userInfo.getSurName());
    }

    /**
     * Profile of the user, as the account service holds it: gender "M"/"F", umWeight "KG"/...,
     * umHeight "CM"/..., hand "L"/"R"; prefixCode is the phone prefix.
     */
    public static class UserInfo {

        private String name;
        private String surName;
        private String email;
        private String phone;
        private String weight;
        private String height;
        private String birthday;
        private String countryCode;
        private String gender;
        private String orientation;
        private String umWeight;
        private String umHeight;
        private String hand;
        private String race;
        private String prefixCode;
        private String bloodGroup;
        private String bloodPressureMax;
        private String bloodPressureMin;

        /**
         * Base constructor; bloodGroup, bloodPressureMax and bloodPressureMin stay null when it is
         * used alone.
         */
        public UserInfo(String name, String surName, String email, String phone, String weight,
                        String height, String birthday, String countryCode, String gender,
                        String orientation, String umWeight, String umHeight, String hand,
                        String race, String prefixCode) {
            this.name = name;
            this.surName = surName;
            this.email = email;
            this.phone = phone;
            this.weight = weight;
            this.height = height;
            this.birthday = birthday;
            this.countryCode = countryCode;
            this.gender = gender;
            this.orientation = orientation;
            this.umWeight = umWeight;
            this.umHeight = umHeight;
            this.hand = hand;
            this.race = race;
            this.prefixCode = prefixCode;
        }

        public UserInfo(String name, String surName, String email, String phone, String weight,
                        String height, String birthday, String countryCode, String gender,
                        String orientation, String umWeight, String umHeight, String hand,
                        String race, String prefixCode, String bloodGroup) {
            // Chaining keeps the fifteen shared fields assigned in one place, so a new common
            // field needs adding only to the base constructor.
            this(name, surName, email, phone, weight, height, birthday, countryCode, gender,
                    orientation, umWeight, umHeight, hand, race, prefixCode);
            this.bloodGroup = bloodGroup;
        }

        /**
         * The only constructor that sets the two blood-pressure fields; the other two leave them
         * null.
         */
        public UserInfo(String name, String surName, String email, String phone, String weight,
                        String height, String birthday, String countryCode, String gender,
                        String orientation, String umWeight, String umHeight, String hand,
                        String race, String prefixCode, String bloodGroup,
                        String bloodPressureMax, String bloodPressureMin) {
            this(name, surName, email, phone, weight, height, birthday, countryCode, gender,
                    orientation, umWeight, umHeight, hand, race, prefixCode, bloodGroup);
            this.bloodPressureMax = bloodPressureMax;
            this.bloodPressureMin = bloodPressureMin;
        }

        public String getName() {
            return name;
        }

        /**
         * Changing the name on a UserInfo does not touch the prefs; the stored JSON and
         * USER_INFO_NAME change only when persistenceUserInfo is called again.
         */
        public void setName(String name) {
            this.name = name;
        }

        public String getSurName() {
            return surName;
        }

        /**
         * Like setName, this changes USER_INFO_SURNAME and the stored profile only after another
         * persistenceUserInfo call.
         */
        public void setSurName(String surName) {
            this.surName = surName;
        }

        public String getEmail() {
            return email;
        }

        public String getPhone() {
            return phone;
        }

        /**
         * Weight and height are kept as strings in the unit given by umWeight and umHeight; no
         * conversion is done here.
         */
        public String getWeight() {
            return weight;
        }

        public String getHeight() {
            return height;
        }

        public String getBirthday() {
            return birthday;
        }

        public String getCountryCode() {
            return countryCode;
        }

        public String getGender() {
            return gender;
        }

        public String getOrientation() {
            return orientation;
        }

        public String getUmWeight() {
            return umWeight;
        }

        public String getUmHeight() {
            return umHeight;
        }

        public String getHand() {
            return hand;
        }

        public String getPrefixCode() {
            return prefixCode;
        }

        /**
         * Null for profiles built with the fifteen-argument constructor or stored without this
         * field.
         */
        public String getBloodGroup() {
            return bloodGroup;
        }

        public String getBloodPressureMax() {
            return bloodPressureMax;
        }

        public String getBloodPressureMin() {
            return bloodPressureMin;
        }
    }
}
