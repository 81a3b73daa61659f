/*
 * Holds a type string and a UserModel. It has an empty constructor, a two-argument constructor,
 * and a getter and setter for each field.
 */
package com.branelio.avtar.gurtek.wisenger.firebasemodels;

public class ExternalNotificationModel {

    String type;




    UserModel userModel;

    public UserModel getUserModel() {
        return userModel;
    }

    public void setUserModel(UserModel userModel) {
        this.userModel = userModel;
    }

    public ExternalNotificationModel(){

    }



    public ExternalNotificationModel(String type, UserModel userModel) {

        this.type = type;
        this.userModel = userModel;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
