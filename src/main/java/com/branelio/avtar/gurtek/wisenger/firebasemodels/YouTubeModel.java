/*
 * Holds the three strings of a shared video as a bean the database can map and a Parcelable that
 * Android can pass between components. writeToParcel and the Parcel constructor handle videoId,
 * videoUrl and videoSubject in that order, and CREATOR rebuilds objects from them.
 */
package com.branelio.avtar.gurtek.wisenger.firebasemodels;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A shared video in a chat message: its id (for the thumbnail and the player), the shared link and
 * the text shared with it.
 */
public class YouTubeModel implements Parcelable {
    private String videoId;
    private String videoUrl;
    private String videoSubject;

    /**
     * The database mapping needs this no-argument constructor and then fills the fields through
     * the setters.
     */
    public YouTubeModel() {

    }

    /**
     * Sets all three fields at once. No argument is checked, and a null stays null through a
     * Parcel round trip.
     */
    public YouTubeModel(String videoId, String videoUrl, String videoSubject) {
        this.videoId = videoId;
        this.videoUrl = videoUrl;
        this.videoSubject = videoSubject;
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected YouTubeModel(Parcel in) {
        videoId = in.readString();
        videoUrl = in.readString();
        videoSubject = in.readString();
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getVideoSubject() {
        return videoSubject;
    }

    public void setVideoSubject(String videoSubject) {
        this.videoSubject = videoSubject;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(videoId);
        dest.writeString(videoUrl);
        dest.writeString(videoSubject);
    }

    /**
     * Android looks up this field by name to rebuild YouTubeModel objects, or arrays of them, from
     * a Parcel.
     */
    public static final Creator<YouTubeModel> CREATOR = new Creator<YouTubeModel>() {
        @Override
        public YouTubeModel createFromParcel(Parcel in) {
            return new YouTubeModel(in);
        }

        @Override
        public YouTubeModel[] newArray(int size) {
            return new YouTubeModel[size];
        }
    };
}
