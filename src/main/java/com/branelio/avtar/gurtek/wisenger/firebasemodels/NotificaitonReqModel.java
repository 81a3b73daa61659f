/*
 * Notification request: a message text and a type string plus the payload the chosen constructor
 * takes, which is a UserModel, a RoomCreationModel, or a UserModel with a RoomJoinModel. Fields a
 * constructor does not take stay null. pageId is set only through its setter.
 */
package com.branelio.avtar.gurtek.wisenger.firebasemodels;

public class NotificaitonReqModel {
    String message;
    String type;
    RoomCreationModel roomCreationModel;
    UserModel userModel;
    RoomJoinModel roomJoinModel;
    String pageId;

    /**
     * Leaves roomCreationModel, roomJoinModel and pageId null.
     */
    public NotificaitonReqModel(String message, String notificationType, UserModel model){
            this.message=message;
            this.type=notificationType;
            this.userModel=model;
    }

    /**
     * Leaves userModel, roomJoinModel and pageId null.
     */
    public NotificaitonReqModel(String message, String notificationType, RoomCreationModel model){
        this.message=message;
        this.type=notificationType;
        this.roomCreationModel=model;
    }

    /**
     * Leaves roomCreationModel and pageId null.
     */
    public NotificaitonReqModel(String message, String notificationType, UserModel model, RoomJoinModel roomJoinModel){
        this.message=message;
        this.type=notificationType;
        this.userModel=model;
        this.roomJoinModel=roomJoinModel;
    }

    public UserModel getUserModel() {
        return userModel;
    }

    public void setUserModel(UserModel userModel) {
        this.userModel = userModel;
    }

    /**
     * Empty constructor; every field starts null until its setter is called.
     */
    public NotificaitonReqModel(){}

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public RoomJoinModel getRoomJoinModel() {
        return roomJoinModel;
    }

    public void setRoomJoinModel(RoomJoinModel roomJoinModel) {
        this.roomJoinModel = roomJoinModel;
    }

    public RoomCreationModel getRoomCreationModel() {
        return roomCreationModel;
    }

    public void setRoomCreationModel(RoomCreationModel roomCreationModel) {
        this.roomCreationModel = roomCreationModel;
    }

    /**
     * The page a "PageJoinReq" asks to join.
     */
    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }
}
