/*
 * Carries a message together with the names and ids of its sender and receiver, and passes them
 * through an Android Parcel as five strings. Values go in the order msg, senderName, receiverName,
 * senderId, reciverId, and the Parcel constructor reads them back in that same order.
 */
package com.branelio.avtar.gurtek.wisenger.firebasemodels;

import android.os.Parcel;
import android.os.Parcelable;

public class PostReqAModel implements Parcelable {
    String msg;
    String senderName;
    String receiverName;
    String senderId;
    String reciverId;

    /**
     * Stores the five strings as given, with no checks, so null values are kept as null.
     */
    public PostReqAModel(String msg, String senderName, String receiverName, String senderId, String reciverId) {
        this.msg = msg;
        this.senderName = senderName;
        this.receiverName = receiverName;
        this.senderId = senderId;
        this.reciverId = reciverId;
    }

    /**
     * Leaves all five fields null, for callers that fill them through the setters.
     */
    public PostReqAModel() {

    }

    /**
     * Must read in the same order that writeToParcel writes. Swapping two reads would quietly
     * exchange, for example, the sender and receiver ids.
     */
    public PostReqAModel(Parcel in) {
         msg = in.readString();
         senderName = in.readString();
        receiverName = in.readString();
        senderId = in.readString();
        reciverId = in.readString();
    }

    /**
     * Looked up by Android to rebuild instances and to create typed arrays, whose slots start out
     * null.
     */
    public static final Parcelable.Creator<PostReqAModel> CREATOR = new Parcelable.Creator<PostReqAModel>() {
        @Override
        public PostReqAModel createFromParcel(Parcel in) {
            return new PostReqAModel(in);
        }

        @Override
        public PostReqAModel[] newArray(int size) {
            return new PostReqAModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(msg);
        parcel.writeString(senderName);
        parcel.writeString(receiverName);
        parcel.writeString(senderId);
        parcel.writeString(reciverId);
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getReciverId() {
        return reciverId;
    }

    public void setReciverId(String reciverId) {
        this.reciverId = reciverId;
    }
}
