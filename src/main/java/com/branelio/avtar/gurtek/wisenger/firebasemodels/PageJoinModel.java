/*
 * Holds one page-join record (page id, page name, join timestamp string, conversation key, owner
 * UserModel and type) and moves it between components as an Android Parcel. The Parcel constructor
 * and writeToParcel must agree on the order: four strings, one nested Parcelable, then the type
 * string. Any field may be null, because no constructor or setter checks its input.
 */
package com.branelio.avtar.gurtek.wisenger.firebasemodels;

import android.os.Parcel;
import android.os.Parcelable;

public class PageJoinModel implements Parcelable {

    String pageid;
    String pageName;
    String pageJoinTimeStamp;
    String conversationKey;
    /**
     * The only field that is itself a Parcelable. The five-argument constructor never sets it, so
     * it stays null until setOwnerModel is called or a Parcel supplies it.
     */
    UserModel ownerModel;
    String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * The arguments put conversationKey before the timestamp, but the Parcel stores the timestamp
     * first, so keep that in mind when matching positions. ownerModel is left null here.
     */
    public PageJoinModel(String pageid, String pageName, String conversationKey, String pageJointimeStamp, String type) {
        this.pageid = pageid;
        this.pageName = pageName;
        this.conversationKey = conversationKey;
        this.pageJoinTimeStamp = pageJointimeStamp;
        this.type = type;
    }

    /**
     * Leaves every field null, so callers fill the object through the setters.
     */
    public PageJoinModel() {

    }


    /**
     * Android finds this static CREATOR when it rebuilds the object from a Parcel. newArray
     * returns an array whose slots are all null.
     */
    public static final Creator<PageJoinModel> CREATOR = new Creator<PageJoinModel>() {
        @Override
        public PageJoinModel createFromParcel(Parcel in) {
            return new PageJoinModel(in);
        }

        @Override
        public PageJoinModel[] newArray(int size) {
            return new PageJoinModel[size];
        }
    };

    /**
     * Reads values in exactly the order that writeToParcel writes them. A field added to one
     * method must be added at the same position in the other, or every later value is read into
     * the wrong field.
     */
    public PageJoinModel(Parcel in) {
        pageid = in.readString();
        pageName = in.readString();
        pageJoinTimeStamp = in.readString();
        conversationKey = in.readString();
        // Uses UserModel's class loader so the nested object's class can be resolved when it is
        // read back.
        ownerModel = in.readParcelable(UserModel.class.getClassLoader());
        type = in.readString();
    }

    public String getPageid() {
        return pageid;
    }

    public UserModel getOwnerModel() {
        return ownerModel;
    }

    public void setOwnerModel(UserModel ownerModel) {
        this.ownerModel = ownerModel;
    }

    public void setPageid(String pageid) {
        this.pageid = pageid;
    }

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public String getPageJoinTimeStamp() {
        return pageJoinTimeStamp;
    }

    public void setPageJoinTimeStamp(String pageJoinTimeStamp) {
        this.pageJoinTimeStamp = pageJoinTimeStamp;
    }

    public String getConversationKey() {
        return conversationKey;
    }

    public void setConversationKey(String conversationKey) {
        this.conversationKey = conversationKey;
    }

    @Override
    public int describeContents() {
        // Returns 0 because only strings and a nested Parcelable are written, with no file
        // descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pageid);
        dest.writeString(pageName);
        dest.writeString(pageJoinTimeStamp);
        dest.writeString(conversationKey);
        // A null ownerModel is written as a null marker, not skipped.
        dest.writeParcelable(ownerModel, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        dest.writeString(type);
    }
}
