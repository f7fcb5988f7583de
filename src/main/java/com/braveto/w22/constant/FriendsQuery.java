package com.braveto.w22.constant;

/**
 * Friends query result; its rows are FriendsInfo.
 */
public class FriendsQuery {

    /**
     * A friend: sex "m" = male; onlin "2" = online.
     */
    public static class FriendsInfo {

        public String name;

        public String sex;

        public String onlin;

        public String getName() {
            return name;
        }

        public String getSex() {
            return sex;
        }

        public String getOnlin() {
            return onlin;
        }
    }
}
