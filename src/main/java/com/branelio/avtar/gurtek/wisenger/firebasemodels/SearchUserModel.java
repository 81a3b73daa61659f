/*
 * Holds one search row as a bean that the database fills through the no-argument constructor and
 * setters. Each key comes from the accessor name, so renaming a getter or setter changes the key
 * it binds to, and rows stored under the old key would no longer load into that field.
 */
package com.branelio.avtar.gurtek.wisenger.firebasemodels;

/**
 * A row of the name search table (allsengeruser/first_last_uid). The getters give the keys
 * mLocation, mUserID, mUserType and mUserName.
 */
public class SearchUserModel {
    private String mLocation;
    private String mUserID;
    private String mUserType;
    private String mUserName;

    public SearchUserModel() {

    }

    public String getmLocation() {
        return mLocation;
    }

    public void setmLocation(String mLocation) {
        this.mLocation = mLocation;
    }

    public String getmUserID() {
        return mUserID;
    }

    public void setmUserID(String mUserID) {
        this.mUserID = mUserID;
    }

    public String getmUserType() {
        return mUserType;
    }

    public void setmUserType(String mUserType) {
        this.mUserType = mUserType;
    }

    public String getmUserName() {
        return mUserName;
    }

    public void setmUserName(String mUserName) {
        this.mUserName = mUserName;
    }
}
