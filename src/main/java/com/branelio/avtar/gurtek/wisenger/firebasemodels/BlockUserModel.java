/*
 * Holds a block flag and the id of the user who set it. It has an empty constructor, a two-field
 * constructor, and a getter and setter for each field.
 */
package com.branelio.avtar.gurtek.wisenger.firebasemodels;

public class BlockUserModel {

    boolean blockUser;
    String byUserId;

    public BlockUserModel() {

    }

    public BlockUserModel(boolean blockUser, String byUserId) {
        this.blockUser = blockUser;
        this.byUserId = byUserId;
    }

    public boolean getBlockUser() {
        return blockUser;
    }

    public void setBlockUser(boolean blockUser) {
        this.blockUser = blockUser;
    }

    public String getByUserId() {
        return byUserId;
    }

    public void setByUserId(String byUserId) {
        this.byUserId = byUserId;
    }
}
