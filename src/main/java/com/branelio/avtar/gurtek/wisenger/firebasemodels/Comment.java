/*
 * Holds one comment or like as four strings and carries it between Android components as a
 * Parcelable. The empty constructor lets an instance be filled field by field through the setters,
 * and the four-argument one builds a new entry in one step. CREATOR rebuilds an instance from a
 * Parcel through the protected constructor. writeToParcel and that constructor must keep the same
 * field order, or the strings come back shifted.
 */
package com.branelio.avtar.gurtek.wisenger.firebasemodels;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A comment on a news-feed post (NewsFeedComments/postId/key) or a like of it
 * (NewsFeedLikes/postId/uid, without commentStr). timestamp is epoch milliseconds as a string.
 */
public class Comment implements Parcelable {
    private String username;
    private String commentStr;
    private String timestamp;
    private String userProfilePic;

    public Comment() {

    }

    public Comment(String username, String commentStr, String timestamp, String userProfilePic) {
        this.username = username;
        this.commentStr = commentStr;
        this.timestamp = timestamp;
        this.userProfilePic = userProfilePic;
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected Comment(Parcel in) {
        username = in.readString();
        commentStr = in.readString();
        timestamp = in.readString();
        userProfilePic = in.readString();
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getCommentStr() {
        return commentStr;
    }

    public void setCommentStr(String commentStr) {
        this.commentStr = commentStr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getUserProfilePic() {
        return userProfilePic;
    }

    public void setUserProfilePic(String userProfilePic) {
        this.userProfilePic = userProfilePic;
    }

    @Override
    public int describeContents() {
        // 0, since no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(username);
        dest.writeString(commentStr);
        dest.writeString(timestamp);
        dest.writeString(userProfilePic);
    }

    /**
     * Required by Parcelable: createFromParcel delegates to the protected constructor, and
     * newArray returns an array of nulls of the given size.
     */
    public static final Creator<Comment> CREATOR = new Creator<Comment>() {
        @Override
        public Comment createFromParcel(Parcel in) {
            return new Comment(in);
        }

        @Override
        public Comment[] newArray(int size) {
            return new Comment[size];
        }
    };
}
