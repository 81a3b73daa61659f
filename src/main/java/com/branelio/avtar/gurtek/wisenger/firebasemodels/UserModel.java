/*
 * Packs the short sender record that sits inside other records. It is a bean the database can map
 * and a Parcelable that Android can pass between components. writeToParcel and the Parcel
 * constructor move nine strings in one fixed order, and CREATOR ties them together, so the two
 * lists must change in step.
 */
package com.branelio.avtar.gurtek.wisenger.firebasemodels;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The short "who" record embedded in friend entries, messages, posts and notifications. Usually
 * built from a UserDetail by Utils.detailToUserModel.
 */
public class UserModel implements Parcelable {
    private String senderId;
    private String senderName;
    private String senderProfile;
    private String senderEmail;
    private String location;
    private String phoneNumber;
    /**
     * Unlike the long timestamp in RoommatesModel, this timestamp is a String, so it is stored and
     * read back as text.
     */
    private String timestamp;
    private String userType;
    private String fcmToken;

    /**
     * The database mapping builds the object with this no-argument constructor and then fills it
     * through the setters.
     */
    public UserModel() {

    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected UserModel(Parcel in) {
        senderId = in.readString();
        senderName = in.readString();
        senderProfile = in.readString();
        senderEmail = in.readString();
        location = in.readString();
        phoneNumber = in.readString();
        timestamp = in.readString();
        userType = in.readString();
        // fcmToken is read last, matching writeToParcel. A field added to one method but not the
        // other shifts every value after it.
        fcmToken = in.readString();
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getSenderProfile() {
        return senderProfile;
    }

    public void setSenderProfile(String senderProfile) {
        this.senderProfile = senderProfile;
    }

    public String getSenderEmail() {
        return senderEmail;
    }

    public void setSenderEmail(String senderEmail) {
        this.senderEmail = senderEmail;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getFcmToken() {
        return fcmToken;
    }

    public void setFcmToken(String fcmToken) {
        this.fcmToken = fcmToken;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the Parcel carries only strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any of these fields may be null; writeString accepts null, and the Parcel constructor
        // reads it back as null.
        dest.writeString(senderId);
        dest.writeString(senderName);
        dest.writeString(senderProfile);
        dest.writeString(senderEmail);
        dest.writeString(location);
        dest.writeString(phoneNumber);
        dest.writeString(timestamp);
        dest.writeString(userType);
        dest.writeString(fcmToken);
    }

    /**
     * Android finds this field by name when it rebuilds a UserModel, or an array of them, from a
     * Parcel.
     */
    public static final Creator<UserModel> CREATOR = new Creator<UserModel>() {
        @Override
        public UserModel createFromParcel(Parcel in) {
            return new UserModel(in);
        }

        @Override
        public UserModel[] newArray(int size) {
            return new UserModel[size];
        }
    };
}
