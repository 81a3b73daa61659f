/*
 * Summary of a conversation's latest message: sender name, uid, text, type and two times. One is a
 * server-time map given to the constructor, and the other is a local time string from
 * Utils.getTime(). getTimestampServer prefers the map's "date" and falls back to the local string.
 * Parcelling writes sender name, uid, text, a flag followed by the Long date, and type, in that
 * order, and the Parcel constructor reads them back in the same order.
 */
package com.branelio.avtar.gurtek.wisenger.firebasemodels;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.database.Exclude;
import com.branelio.avtar.gurtek.wisenger.utils.Utils;

import java.util.HashMap;

public class LastMessageModel implements Parcelable {
    private String senderName;
    private String uid;
    private String lastMessage;
    private String timestamp;
    private String type;
    /**
     * Map with a "date" entry, read as a Long when parcelled.
     */
    private HashMap<String,Object> timestampSerVer;

    /**
     * The HashMap argument becomes timestampSerVer. The String timestamp field is always filled
     * locally at construction.
     */
    public LastMessageModel(String name,String msg,String uid, HashMap<String,Object> timestamp,String type){
            this.senderName=name;
            this.lastMessage=msg;
            this.uid=uid;
            this.timestampSerVer=timestamp;
            this.timestamp=String.valueOf(Utils.getTime());
            this.type=type;
    }

    public LastMessageModel(){

    }

    protected LastMessageModel(Parcel in) {
        senderName = in.readString();
        uid = in.readString();
        lastMessage = in.readString();
        // With no flag, timestampSerVer stays null, so getTimestampServer falls back to timestamp.
        if (in.readByte() != 0) {
            HashMap<String,Object> map=new HashMap<>();
            map.put("date",in.readLong());
            this.timestampSerVer=map;
        }
        type=in.readString();
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public void setTimestampSerVer(HashMap<String, Object> timestampSerVer) {
        this.timestampSerVer = timestampSerVer;
    }

    @Exclude
    public String getTimestampServer() {
        // A date of 5000 gives "5000". With no map it returns timestamp, which may be null.
        return timestampSerVer!=null?timestampSerVer.get("date").toString():timestamp;
    }

    public HashMap<String, Object> getTimestampSerVer() {
        return timestampSerVer;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(senderName);
        parcel.writeString(uid);
        parcel.writeString(lastMessage);
        // The flag is set whenever the map exists. The next line casts date to Long, so the map
        // must hold a Long there when this is parcelled.
        parcel.writeByte((byte) (timestampSerVer!=null ? 1 : 0));
        if (timestampSerVer!=null) {
            parcel.writeLong((Long) timestampSerVer.get("date"));
        }
        parcel.writeString(type);

    }

    public static final Creator<LastMessageModel> CREATOR = new Creator<LastMessageModel>() {
        @Override
        public LastMessageModel createFromParcel(Parcel in) {
            return new LastMessageModel(in);
        }

        @Override
        public LastMessageModel[] newArray(int size) {
            return new LastMessageModel[size];
        }
    };


}
