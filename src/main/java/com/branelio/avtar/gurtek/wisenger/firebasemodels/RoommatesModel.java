package com.branelio.avtar.gurtek.wisenger.firebasemodels;

import com.google.firebase.database.Exclude;

/**
 * One member row of a room (Room/roomId/RoomMates/uid) or a page (PageMembers/pageId/key). status
 * is the database key the member queries order by: RoomJoinReq, RoomJoined, RoomReqAccept or
 * PageJoined.
 */
public class RoommatesModel {
    private String userId;
    private long timestamp;
    private String status;
    private String conversationKey;
    private UserModel userModel;

    public RoommatesModel() {

    }

    public RoommatesModel(String userId, long timestamp, String status) {
        this.userId = userId;
        this.timestamp = timestamp;
        this.status = status;
    }

    public RoommatesModel(String userId, long timestamp, String status, String conversationKey) {
        this(userId, timestamp, status);
        this.conversationKey = conversationKey;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getConversationKey() {
        return conversationKey;
    }

    public void setConversationKey(String conversationKey) {
        this.conversationKey = conversationKey;
    }

    /**
     * The member's details, cached here by the roommates list; not stored in the database.
     */
    @Exclude
    public UserModel getUserModel() {
        return userModel;
    }

    @Exclude
    public void setUserModel(UserModel userModel) {
        this.userModel = userModel;
    }
}
