/*
 * Describes a friend entry: its status, conversation id, user type, the friend's UserModel, a
 * chat-start int and block details. conversationId and userType default to empty strings, while
 * mFRstatus and the objects default to null. Its parcel form is four values in a fixed order:
 * status, conversation id, user type and the UserModel. FcmMessagging sets the model and sends
 * this object as an activity extra.
 */
package com.branelio.avtar.gurtek.wisenger.firebasemodels;

import android.os.Parcel;
import android.os.Parcelable;

public class FriendAddingModel implements Parcelable {
    String mFRstatus;
    String conversationId="";
    String userType="";
    UserModel model;
    int ischatstart;

    /**
     * Reached only through its getter and setter, and not written by writeToParcel.
     */
    BlockUserModel blockusermodel;

    public FriendAddingModel() {

    }

    /**
     * Reads in the same order writeToParcel writes. The UserModel is found with this class's
     * loader.
     */
    public FriendAddingModel(Parcel in) {
        mFRstatus = in.readString();
        conversationId = in.readString();
        userType = in.readString();
        model = in.readParcelable(getClass().getClassLoader());

    }

    /**
     * Sets every field except blockusermodel, which stays null until setBlockusermodel is called.
     */
    public FriendAddingModel(UserModel model, String mFRstatus, String conversationId, String userType,int ischatstart) {

        this.model = model;
        this.mFRstatus = mFRstatus;
        this.conversationId = conversationId;
        this.userType=userType;
        this.ischatstart=ischatstart;

    }


    public void setUserType(String userType) {
        this.userType = userType;
    }

    public int getIschatstart() {
        return ischatstart;
    }

    public void setIschatstart(int ischatstart) {
        this.ischatstart = ischatstart;
    }

    public UserModel getModel() {
        return model;
    }

    public void setModel(UserModel model) {
        this.model = model;
    }

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public String getUserType() {
        return userType;
    }

    public String getmFRstatus() {
        return mFRstatus;
    }

    public void setmFRstatus(String mFRstatus) {
        this.mFRstatus = mFRstatus;
    }
    public BlockUserModel getBlockusermodel() {
        return blockusermodel;
    }

    public void setBlockusermodel(BlockUserModel blockusermodel) {
        this.blockusermodel = blockusermodel;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor: status, conversation id, user type, then the
        // model.
        dest.writeString(mFRstatus);
        dest.writeString(conversationId);
        dest.writeString(userType);
        // Passes PARCELABLE_WRITE_RETURN_VALUE whatever flags the caller gave.
        dest.writeParcelable(model, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);

    }

    /**
     * Lets Parcel and Intent extras rebuild instances through the Parcel constructor.
     */
    public static final Creator<FriendAddingModel> CREATOR = new  Creator<FriendAddingModel>() {
        @Override
        public FriendAddingModel createFromParcel(Parcel in) {

            return new FriendAddingModel(in);

        }

        @Override
        public FriendAddingModel[] newArray(int size) {
            return new FriendAddingModel[size];
        }
    };

}
