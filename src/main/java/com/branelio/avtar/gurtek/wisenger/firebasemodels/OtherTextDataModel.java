/*
 * Holds a shared link with its subject, a "through" value and a title. Parcelling writes the four
 * strings in field order, and the Parcel constructor reads them back in that order. FcmMessagging
 * shows the link as the notification preview for messages carrying this model.
 */
package com.branelio.avtar.gurtek.wisenger.firebasemodels;

import android.os.Parcel;
import android.os.Parcelable;

public class OtherTextDataModel implements Parcelable {
    private String link;
    private String subject;
    private String through;
    private String title;

    /**
     * Maps appLink to link, appSubject to subject, through to through, and appName to title.
     */
    public OtherTextDataModel(String appLink, String appSubject, String through, String appName){
           this.link=appLink;
           this.subject=appSubject;
           this.through=through;
           this.title=appName;
    }

    /**
     * Reads in exactly the order writeToParcel writes. Changing one side alone would swap the
     * values of the fields.
     */
    protected OtherTextDataModel(Parcel in) {
        link = in.readString();
        subject = in.readString();
        through = in.readString();
        title = in.readString();
    }

    public OtherTextDataModel(){

    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setThrough(String through) {
        this.through = through;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubject() {
        return subject;
    }

    public String getTitle() {
        return title;
    }

    public String getThrough() {
        return through;
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Order must stay link, subject, through, title to match the Parcel constructor.
        parcel.writeString(link);
        parcel.writeString(subject);
        parcel.writeString(through);
        parcel.writeString(title);

    }

    /**
     * Lets Parcel rebuild instances through the Parcel constructor, as ChatModel does when it
     * reads its otherTextDataModel.
     */
    public static final Creator<OtherTextDataModel> CREATOR = new Creator<OtherTextDataModel>() {
        @Override
        public OtherTextDataModel createFromParcel(Parcel in) {
            return new OtherTextDataModel(in);
        }

        @Override
        public OtherTextDataModel[] newArray(int size) {
            return new OtherTextDataModel[size];
        }
    };
}
