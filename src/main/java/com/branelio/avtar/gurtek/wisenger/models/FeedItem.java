/*
 * Holds one feed entry (a post type code, the author, counters, attached models and two forms of
 * time) and carries it between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor are a matched pair that must write and read the same fields in the same order, and
 * CREATOR feeds incoming parcels into that constructor. The server time travels as a presence flag
 * followed by a single long taken from its "date" entry. getTimeStampS picks whichever of the two
 * times is set.
 */
package com.branelio.avtar.gurtek.wisenger.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.database.Exclude;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.Comment;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.FileModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.FriendAddingModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.LastMessageModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.PostReqAModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.RoomCreationModel;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.UserDetail;
import com.branelio.avtar.gurtek.wisenger.firebasemodels.UserModel;
import com.branelio.avtar.gurtek.wisenger.utils.Utils;

import java.util.HashMap;

public class FeedItem implements Parcelable {


    /**
     * Codes held in postType and carried through the parcel as a plain int. The values run 0 and
     * 1, then 3 through 8, so a new type needs a value not already listed here.
     */
    public static final int IMAGE_POST = 0;
    public static final int TEXT_POST = 1;
    public static final int FRIENDSHIP_POST = 3;
    public static final int PROFILE_PIC_UPDATED_POST = 4;
    public static final int HEADER = 5;
    public static final int PROFILE_CHAT = 6;
    public static final int PAGE_JOIN_POST = 7;
    public static final int ROOM_JOIN_POST = 8;
    /**
     * Rebuilds an item through the Parcel constructor, so the read order there decides what comes
     * back.
     */
    public static final Parcelable.Creator<FeedItem> CREATOR = new Parcelable.Creator<FeedItem>() {
        @Override
        public FeedItem createFromParcel(Parcel in) {
            return new FeedItem(in);
        }

        @Override
        public FeedItem[] newArray(int size) {
            // Returns an array of nulls of the requested length, as the Parcelable contract
            // expects.
            return new FeedItem[size];
        }
    };
    /**
     * Holds one of the type constants above. It is written to the parcel first, so it is also the
     * first value read back.
     */
    int postType;// # 0: image feed, 1: text feed
    private String id;// #id of the post
    private String status;// #user's status
    private String textUrl;
    private RoomCreationModel roomModel;
    /**
     * Starts as "0" rather than null, so a freshly built item whose time was never set reports
     * "0".
     */
    private String timeStamp = "0";
    /**
     * Server-side time as a map. Only its "date" entry survives parcelling, and that entry must be
     * a Long.
     */
    private HashMap<String, Object> timeStampServer;
    private int likesCount = 0;
    private int commentsCount = 0;
    private String uid;// #uid of the user who posted the feed
    private Comment lastCommentUser;
    private Comment lastLikeUser;
    private UserModel userModel;
    /**
     * Parcelled as one byte, 1 for liked and 0 otherwise, because the read side treats any
     * non-zero byte as liked.
     */
    private boolean isLiked;
    /**
     * Exposed through getFileModel and setFileModel, so bean-style access sees it under the name
     * fileModel.
     */
    private FileModel imageModel;
    private PostReqAModel postModel;
    private LastMessageModel lastMessageModel;
    private FriendAddingModel friendAddingModel;
    /**
     * These public fields, roomModel and roomCreationModel are not written to the parcel, so a
     * copy rebuilt from a parcel holds null for them.
     */
    public UserDetail leftUser;
    public UserDetail rightUser;
    /**
     * View expansion state kept on the item. It starts false, is not parcelled, and so is false
     * again in any copy rebuilt from a parcel.
     */
    public boolean isPageViewExpanded = false;
    public boolean isFriendsViewExpanded = false;
    public RoomCreationModel roomCreationModel;

    public FeedItem() {
    }

    public FeedItem(int postType, String timeStamp, String id, UserModel userModel) {

    }

    /**
     * Stamps the item with both the caller's timeStamp and whatever Utils.getServerTime returns.
     * getTimeStampS uses the latter whenever it is non-null.
     */
    public FeedItem(int postType, String timeStamp, String id, UserModel userModel, FileModel imageModel) {

        this.postType = postType;
        this.timeStamp = timeStamp;
        this.timeStampServer = Utils.getServerTime();
        this.id = id;
        this.userModel = userModel;
        this.imageModel = imageModel;

    }

    /**
     * Works like the FileModel constructor but attaches a PostReqAModel instead, so imageModel
     * stays null.
     */
    public FeedItem(int postType, String timeStamp, String id, UserModel userModel, PostReqAModel postModel) {

        this.postType = postType;
        this.timeStamp = timeStamp;
        this.timeStampServer = Utils.getServerTime();

        this.id = id;
        this.userModel = userModel;
        this.postModel = postModel;

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Reordering or adding a field on
     * only one side shifts every later read onto the wrong bytes.
     */
    public FeedItem(Parcel in) {
        postType = in.readInt();
        id = in.readString();
        status = in.readString();
        textUrl = in.readString();
        timeStamp = in.readString();
        uid = in.readString();
        likesCount = in.readInt();
        commentsCount = in.readInt();
        // FeedItem's class loader lets the nested Parcelable classes be found. A null written on
        // the other side reads back as null.
        lastCommentUser = in.readParcelable(getClass().getClassLoader());
        lastLikeUser = in.readParcelable(getClass().getClassLoader());
        userModel = in.readParcelable(getClass().getClassLoader());
        isLiked = in.readByte() != 0;
        imageModel = in.readParcelable(getClass().getClassLoader());
        postModel = in.readParcelable(getClass().getClassLoader());
        lastMessageModel = in.readParcelable(getClass().getClassLoader());
        friendAddingModel = in.readParcelable(getClass().getClassLoader());
        // Flag byte written by writeToParcel. A 0 means no server time follows and timeStampServer
        // stays null; otherwise the next long is turned back into a map by Utils.convertime.
        if (in.readByte() != 0) {
            timeStampServer = Utils.convertime(in.readLong());
        }
    }

    @Override
    public int describeContents() {
        // No file descriptors are held, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order here is the read order of the Parcel constructor, so keep the two in
        // step.
        parcel.writeInt(postType);
        parcel.writeString(id);
        parcel.writeString(status);
        parcel.writeString(textUrl);
        parcel.writeString(timeStamp);
        parcel.writeString(uid);
        parcel.writeInt(likesCount);
        parcel.writeInt(commentsCount);
        // The flag is passed on to each nested object's own writeToParcel. Null models are written
        // as null and read back as null.
        parcel.writeParcelable(lastCommentUser, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        parcel.writeParcelable(lastLikeUser, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        parcel.writeParcelable(userModel, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        parcel.writeByte((byte) (isLiked() ? 1 : 0));// 1 if liked
        parcel.writeParcelable(imageModel, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        parcel.writeParcelable(postModel, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        parcel.writeParcelable(lastMessageModel, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        parcel.writeParcelable(friendAddingModel, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        // The presence flag goes first so the reader knows whether a long follows. For example, a
        // map with "date" 1700 writes 1 then 1700, while a null map writes only 0.
        parcel.writeByte((byte) (timeStampServer == null ? 0 : 1));// 1 if a server time follows
        if (timeStampServer != null) {
            // The cast requires the "date" entry to be a Long at write time.
            parcel.writeLong((Long) timeStampServer.get("date"));
        }
    }

    public PostReqAModel getPostModel() {
        return postModel;
    }

    public void setPostModel(PostReqAModel postModel) {
        this.postModel = postModel;
    }

    public int getPostType() {
        return postType;
    }

    public void setPostType(int postType) {
        this.postType = postType;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTextUrl() {
        return textUrl;

    }

    public void setTextUrl(String textUrl) {
        this.textUrl = textUrl;
    }

    public RoomCreationModel getRoomModel() {
        return roomModel;
    }

    public void setRoomModel(RoomCreationModel name) {
        this.roomModel = name;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public HashMap<String, Object> getTimeStampServer() {
        return timeStampServer;
    }

    public void setTimeStampServer(HashMap<String, Object> timeStampServer) {
        this.timeStampServer = timeStampServer;
    }

    @Exclude
    public String getTimeStampS() {
        return timeStampServer != null ? timeStampServer.get("date").toString() : timeStamp != null ? timeStamp : "0";
    }

    /**
     * Returns only the raw client string, never the server time; getTimeStampS gives the combined
     * value.
     */
    public String getTimeStamp() {
        return timeStamp;
    }

    public int getLikesCount() {
        return likesCount;
    }

    public void setLikesCount(int likesCount) {
        this.likesCount = likesCount;
    }

    public int getCommentsCount() {
        return commentsCount;
    }

    public void setCommentsCount(int commentsCount) {
        this.commentsCount = commentsCount;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public Comment getLastCommentUser() {
        return lastCommentUser;
    }

    public void setLastCommentUser(Comment lastCommentUser) {
        this.lastCommentUser = lastCommentUser;
    }

    public Comment getLastLikeUser() {
        return lastLikeUser;
    }

    public void setLastLikeUser(Comment lastLikeUser) {
        this.lastLikeUser = lastLikeUser;
    }

    public UserModel getUserModel() {
        return userModel;
    }

    public void setUserModel(UserModel userModel) {
        this.userModel = userModel;
    }

    /**
     * writeToParcel reads this getter to build the liked byte.
     */
    public boolean isLiked() {
        return isLiked;
    }

    public void setLiked(boolean liked) {
        isLiked = liked;
    }

    /**
     * Reads the imageModel field, which the FileModel constructor fills.
     */
    public FileModel getFileModel() {
        return imageModel;
    }

    public void setFileModel(FileModel fileModel) {
        this.imageModel = fileModel;
    }

    public LastMessageModel getLastMessageModel() {
        return lastMessageModel;
    }

    public void setLastMessageModel(LastMessageModel lastMessageModel) {
        this.lastMessageModel = lastMessageModel;
    }

    public FriendAddingModel getFriendAddingModel() {
        return friendAddingModel;
    }

    public void setFriendAddingModel(FriendAddingModel friendAddingModel) {
        this.friendAddingModel = friendAddingModel;
    }

}
