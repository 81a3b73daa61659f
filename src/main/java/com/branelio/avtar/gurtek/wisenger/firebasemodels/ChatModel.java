/*
 * Models one chat message: a sender UserModel plus content, where each content constructor fills
 * one kind (contact, location, app link, YouTube video, or text with a file). Times are kept
 * twice: a map with a "date" entry from Utils.getServerTime(), and a local value from
 * Utils.getTime(). The @Exclude getters prefer the map's date and fall back to the local value.
 * The class is Parcelable, and writeToParcel and the Parcel constructor must keep the same field
 * order. Each optional value is preceded by a flag byte that tells the reader whether it follows.
 */
package com.branelio.avtar.gurtek.wisenger.firebasemodels;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.database.Exclude;
import com.branelio.avtar.gurtek.wisenger.utils.Utils;

import java.util.HashMap;

public class ChatModel implements Parcelable{
    private String id;
    private UserModel userModel;
    private String message;
    private String timeStamp;
    /**
     * Map whose "date" entry is read as a Long when parcelled and as text by getTimeStampServer.
     */
    private HashMap<String,Object> timeStampSerVer;
    private FileModel file;
    private YouTubeModel youTubeModel;
    private OtherTextDataModel otherTextDataModel;
    private MapModel mapModel;
    /**
     * Public, so FcmMessagging reads it directly as chatModel.friendAddingModel.
     */
    public FriendAddingModel friendAddingModel;
    /**
     * Starts at 0. Only the UserModel-only constructor and setMessagetag change it.
     */
    private long messagetag=0L;
    private HashMap<String,Object> headerTime;
    /**
     * The contact is reached through getContactModel and setContactModel, not a getter named after
     * the field.
     */
    private ContactModel model;

    public ChatModel(){

    }
    public ContactModel getContactModel() {
        return model;
    }

    public void setContactModel(ContactModel model) {
        this.model = model;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Changing one side alone shifts
     * every later field.
     */
    protected ChatModel(Parcel in) {
        id = in.readString();
        userModel = in.readParcelable(UserModel.class.getClassLoader());
        message = in.readString();
        // A set flag means a Long date follows. Otherwise a fresh server-time map is put in its
        // place, so timeStampSerVer is never null after unparcelling.
        if (in.readByte() != 0) {
           HashMap<String,Object> map=new HashMap<>();
           map.put("date",in.readLong());
           timeStampSerVer=map;
        }
        else
            timeStampSerVer= Utils.getServerTime();
        timeStamp = in.readString();
        file = in.readParcelable(FileModel.class.getClassLoader());
        youTubeModel = in.readParcelable(YouTubeModel.class.getClassLoader());
        otherTextDataModel = in.readParcelable(OtherTextDataModel.class.getClassLoader());
        messagetag= in.readLong();
        // With no flag, headerTime stays null, unlike timeStampSerVer.
        if (in.readByte() != 0) {
            HashMap<String,Object> hmap=new HashMap<>();
            hmap.put("date",in.readLong());
            headerTime=hmap;
        }
        // A location and a contact follow their own flag bytes, then the friend model.
        if (in.readByte() != 0) {
            mapModel = new MapModel();
            mapModel.setLatitude(in.readString());
            mapModel.setLongitude(in.readString());
        }
        if (in.readByte() != 0) {
            model = new ContactModel();
            model.setName(in.readString());
            model.setNumber(in.readString());
        }
        friendAddingModel = in.readParcelable(FriendAddingModel.class.getClassLoader());
    }

    /**
     * Only this constructor sets headerTime and messagetag. It leaves message, both timestamps and
     * all content null.
     */
    public ChatModel(UserModel userModel) {
        this.userModel = userModel;
        headerTime = Utils.getServerTime();
        messagetag = Utils.getTime();
    }

    /**
     * This and each later content constructor set both the server-time map and a local String time
     * from the same Utils calls.
     */
    public ChatModel(UserModel userModel, ContactModel model) {
        this.userModel = userModel;
        timeStampSerVer = Utils.getServerTime();
        timeStamp = String.valueOf(Utils.getTime());
        this.model = model;
    }

    public ChatModel(UserModel userModel, MapModel mapModel) {
        this.userModel = userModel;
        timeStampSerVer = Utils.getServerTime();
        timeStamp = String.valueOf(Utils.getTime());
        this.mapModel=mapModel;
    }

    public ChatModel(UserModel userModel, OtherTextDataModel model) {
        this.userModel = userModel;
        timeStampSerVer =Utils.getServerTime();
        timeStamp = String.valueOf(Utils.getTime());
        this.otherTextDataModel=model;
    }

    public ChatModel(UserModel userModel, YouTubeModel model) {
        this.userModel = userModel;
        timeStampSerVer =Utils.getServerTime();
        timeStamp = String.valueOf(Utils.getTime());
        this.youTubeModel=model;
    }

    /**
     * The only constructor that sets message. The file may accompany the text.
     */
    public ChatModel(UserModel userModel, String message,FileModel file) {
        this.userModel = userModel;
        this.message=message;
        timeStampSerVer =Utils.getServerTime();
        timeStamp = String.valueOf(Utils.getTime());
        this.file=file;
    }

    @Exclude
    public long getMessagetagSerVer() {
        // Uses headerTime's date when the map exists, else messagetag. For example, a headerTime
        // date of 5000 returns 5000, and no map with messagetag 42 returns 42. The date must be a
        // Long for the cast to work.
        return headerTime!=null?(long)headerTime.get("date"):messagetag;
    }

    public long getMessagetag() {
        return messagetag;
    }

    public void setMessagetag(long messagetag) {
        this.messagetag = messagetag;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public UserModel getUserModel() {
        return userModel;
    }

    public void setUserModel(UserModel userModel) {
        this.userModel = userModel;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public YouTubeModel getYouTubeModel() {
        return youTubeModel;
    }

    public void setYouTubeModel(YouTubeModel youTubeModel) {
        this.youTubeModel = youTubeModel;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public HashMap<String, Object> getHeaderTime() {
        return headerTime;
    }

    public void setHeaderTime(HashMap<String, Object> headerTime) {
        this.headerTime = headerTime;
    }

    @Exclude
    public String getTimeStampServer() {
        // Prefers the map's date as text, then the local timeStamp, then "0". For example, date
        // 5000 gives "5000", and no map with timeStamp "4200" gives "4200".
        return timeStampSerVer!=null?timeStampSerVer.get("date").toString():timeStamp!=null?timeStamp:"0";
    }

    public HashMap<String, Object> getTimeStampSerVer() {
        return timeStampSerVer;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setTimeStampSerVer(HashMap<String, Object> timeStampSerVer) {
        this.timeStampSerVer = timeStampSerVer;
    }

    public FileModel getFile() {
        return file;
    }

    public void setFile(FileModel file) {
        this.file = file;
    }

    public OtherTextDataModel getOtherTextDataModel() {
        return otherTextDataModel;
    }

    public void setOtherTextDataModel(OtherTextDataModel otherTextDataModel) {
        this.otherTextDataModel = otherTextDataModel;
    }

    public MapModel getMapModel() {
        return mapModel;
    }

    public void setMapModel(MapModel mapModel) {
        this.mapModel = mapModel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeParcelable(userModel, flags);
        dest.writeString(message);
        // The flag is 1 only when date is already a Long. A map holding any other value is
        // parcelled as absent, and the reader puts a fresh server-time map in its place.
        dest.writeByte((byte) (timeStampSerVer!=null&&timeStampSerVer.get("date") instanceof Long ? 1 : 0));
        if (timeStampSerVer!=null&&timeStampSerVer.get("date") instanceof Long) {
            dest.writeLong((Long) timeStampSerVer.get("date"));
        }
        dest.writeString(timeStamp);
        dest.writeParcelable(file, flags);
        dest.writeParcelable(youTubeModel, flags);
        dest.writeParcelable(otherTextDataModel, flags);
        dest.writeLong(messagetag);
        // Same rule for headerTime, except that the reader then leaves it null.
        dest.writeByte((byte) (headerTime!=null&&headerTime.get("date") instanceof Long ? 1 : 0));
        if (headerTime!=null&&headerTime.get("date") instanceof Long) {
            dest.writeLong((Long) headerTime.get("date"));
        }
        // MapModel and ContactModel are not Parcelable, so their fields are written here.
        dest.writeByte((byte) (mapModel != null ? 1 : 0));
        if (mapModel != null) {
            dest.writeString(mapModel.getLatitude());
            dest.writeString(mapModel.getLongitude());
        }
        dest.writeByte((byte) (model != null ? 1 : 0));
        if (model != null) {
            dest.writeString(model.getName());
            dest.writeString(model.getNumber());
        }
        // Written last because the Parcel constructor reads it last.
        dest.writeParcelable(friendAddingModel, flags);
    }

    public static final Creator<ChatModel> CREATOR = new Creator<ChatModel>() {
        @Override
        public ChatModel createFromParcel(Parcel in) {
            return new ChatModel(in);
        }

        @Override
        public ChatModel[] newArray(int size) {
            return new ChatModel[size];
        }
    };
}
