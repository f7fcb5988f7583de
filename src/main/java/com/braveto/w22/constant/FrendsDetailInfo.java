package com.braveto.w22.constant;

import java.util.List;

/**
 * Push message of a new We-Care friend request (msgType 1), parsed with Gson: the request is
 * the first element of "info" (its id and the requester's name).
 */
public class FrendsDetailInfo {

    public int msgType;

    public List<FrendsDetail> info;

    public List<FrendsDetail> getInfo() {
        return info;
    }

    public static class FrendsDetail {

        public long id;

        public String name;

        public long getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
