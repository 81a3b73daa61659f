/*
 * Holds one chat room as a plain bean: the database fills and reads it through its no-argument
 * constructor, getters and setters, and Android passes it between components as a Parcelable.
 * writeToParcel packs it and CREATOR rebuilds it through the Parcel constructor. Both sides must
 * handle the same ten fields in the same order, eight strings and then two doubles.
 */
package com.branelio.avtar.gurtek.wisenger.firebasemodels;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A chat room at Room/roomId. access is "Public" or another access type, restriction "Open" or
 * "Locked"; lat and lng are where the room was made.
 */
public class RoomCreationModel implements Parcelable {
    private String roomId;
    private String name;
    private String type;
    private String roomAvatar;
    private String adminId;
    private String access;
    private String restriction;
    private String timestamp;
    /**
     * lat and lng are primitive doubles, so a room record without them loads with 0.0 in each
     * rather than null.
     */
    private double lat;
    private double lng;

    /**
     * The database mapping needs this no-argument constructor; it then sets each stored key
     * through the matching setter.
     */
    public RoomCreationModel() {

    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected RoomCreationModel(Parcel in) {
        roomId = in.readString();
        name = in.readString();
        type = in.readString();
        roomAvatar = in.readString();
        adminId = in.readString();
        access = in.readString();
        restriction = in.readString();
        timestamp = in.readString();
        // The two doubles are read after all eight strings, as writeToParcel writes them. A field
        // added to only one of the two methods makes every later value be read from the wrong
        // place.
        lat = in.readDouble();
        lng = in.readDouble();
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getRoomAvatar() {
        return roomAvatar;
    }

    public void setRoomAvatar(String roomAvatar) {
        this.roomAvatar = roomAvatar;
    }

    public String getAdminId() {
        return adminId;
    }

    public void setAdminId(String adminId) {
        this.adminId = adminId;
    }

    public String getAccess() {
        return access;
    }

    public void setAccess(String access) {
        this.access = access;
    }

    public String getRestriction() {
        return restriction;
    }

    public void setRestriction(String restriction) {
        this.restriction = restriction;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(roomId);
        dest.writeString(name);
        dest.writeString(type);
        dest.writeString(roomAvatar);
        dest.writeString(adminId);
        dest.writeString(access);
        dest.writeString(restriction);
        dest.writeString(timestamp);
        dest.writeDouble(lat);
        dest.writeDouble(lng);
    }

    /**
     * Android finds this field by name when it rebuilds a room, or an array of rooms, from a
     * Parcel.
     */
    public static final Creator<RoomCreationModel> CREATOR = new Creator<RoomCreationModel>() {
        @Override
        public RoomCreationModel createFromParcel(Parcel in) {
            return new RoomCreationModel(in);
        }

        @Override
        public RoomCreationModel[] newArray(int size) {
            // The new array holds only nulls, which the framework then fills.
            return new RoomCreationModel[size];
        }
    };
}
