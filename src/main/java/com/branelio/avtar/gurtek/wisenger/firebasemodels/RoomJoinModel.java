/*
 * Describes a room that has been joined: its id, name, avatar, type, admin id and join timestamp,
 * all kept as strings. An instance is built from separate values, from a RoomCreationModel (which
 * stamps the current time), or from a Parcel. notifyChnages later copies the id, name, avatar and
 * type from a newer RoomCreationModel. The Parcel constructor and writeToParcel both use the order
 * roomId, roomName, roomAvtar, roomType, adminId, joinTimeStamp.
 */
package com.branelio.avtar.gurtek.wisenger.firebasemodels;

import android.os.Parcel;
import android.os.Parcelable;

import com.branelio.avtar.gurtek.wisenger.utils.Utils;

public class RoomJoinModel implements Parcelable {
    String roomId;
    String roomName;
    String roomAvtar;
    String roomType;

    public String getRoomType() {
        return roomType;
    }

    public void setRoomType(String roomType) {
        this.roomType = roomType;
    }

    /**
     * A static accessor that returns the same CREATOR instance declared further down.
     */
    public static Parcelable.Creator<RoomJoinModel> getCREATOR() {
        return CREATOR;
    }

    String adminId;

    /**
     * Kept as a string. The RoomCreationModel constructor fills it with the decimal text of
     * Utils.getTime().
     */
    String joinTimeStamp;

    public RoomJoinModel(String roomId, String roomName, String roomAvtar, String roomType, String adminId, String joinTimeStamp) {
        this.roomId = roomId;
        this.roomName = roomName;
        this.roomAvtar = roomAvtar;
        this.roomType = roomType;
        this.adminId = adminId;
        this.joinTimeStamp = joinTimeStamp;

    }

    /**
     * Leaves every field null.
     */
    public RoomJoinModel() {
    }

    /**
     * Copies five fields from the creation model and sets the join time to the moment this
     * constructor runs, not to any time stored in the creation model.
     */
    public RoomJoinModel(RoomCreationModel roomCreationModel) {
        this.roomId = roomCreationModel.getRoomId();
        this.roomName = roomCreationModel.getName();
        this.roomAvtar = roomCreationModel.getRoomAvatar();
        this.roomType = roomCreationModel.getType();
        this.adminId = roomCreationModel.getAdminId();
        this.joinTimeStamp = String.valueOf(Utils.getTime());

    }
    /**
     * Reads six strings in the order writeToParcel writes them. Changing one method without the
     * other shifts every later field.
     */
    public RoomJoinModel(Parcel in) {
        roomId = in.readString();
        roomName = in.readString();
        roomAvtar = in.readString();
        roomType = in.readString();
        adminId = in.readString();
        joinTimeStamp = in.readString();
    }

    public String getAdminId() {
        return adminId;
    }

    public void setAdminId(String adminId) {
        this.adminId = adminId;
    }

    /**
     * Android uses this CREATOR to rebuild a RoomJoinModel from a Parcel and to create typed
     * arrays.
     */
    public static final Creator<RoomJoinModel> CREATOR = new Creator<RoomJoinModel>() {
        @Override
        public RoomJoinModel createFromParcel(Parcel in) {
            return new RoomJoinModel(in);
        }

        @Override
        public RoomJoinModel[] newArray(int size) {
            return new RoomJoinModel[size];
        }
    };

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getRoomAvtar() {
        return roomAvtar;
    }

    public void setRoomAvtar(String roomAvtar) {
        this.roomAvtar = roomAvtar;
    }

    public String getJoinTimeStamp() {
        return joinTimeStamp;
    }

    public void setJoinTimeStamp(String joinTimeStamp) {
        this.joinTimeStamp = joinTimeStamp;
    }

    @Override
    public int describeContents() {
        // Returns 0 because only strings are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(roomId);
        dest.writeString(roomName);
        dest.writeString(roomAvtar);
        dest.writeString(roomType);
        dest.writeString(adminId);
        dest.writeString(joinTimeStamp);
    }

    /**
     * Overwrites id, name, avatar and type from the given model. adminId and joinTimeStamp keep
     * their earlier values, so the original join time survives a refresh.
     */
    public void notifyChnages(RoomCreationModel model){
        this.roomId = model.getRoomId();
        this.roomName = model.getName();
        this.roomAvtar = model.getRoomAvatar();
        this.roomType = model.getType();
    }
}
