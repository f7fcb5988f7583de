/*
 * Holds two string identifiers, whoWantMeId and RelationId, as public fields with matching getters
 * and setters, with no logic.
 */
package com.braveto.w22.constant;

public class FriendRelationShip {
    public String whoWantMeId;
    public String RelationId;

    public String getWhoWantMeId() {
        return whoWantMeId;
    }

    public void setWhoWantMeId(String whoWantMeId) {
        this.whoWantMeId = whoWantMeId;
    }

    public String getRelationId() {
        return RelationId;
    }

    public void setRelationId(String relationId) {
        RelationId = relationId;
    }
}
