package com.braveto.w22.constant;

/**
 * Result of looking friends up by phone number; its rows are FriendsOne.
 */
public class FriendsQueryByPhone {

    /**
     * A user found by phone: sex "m" = male.
     */
    public static class FriendsOne {

        public String name;

        public String phoneNumber;

        public String sex;

        public String getName() {
            return name;
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }

        public String getSex() {
            return sex;
        }
    }
}
