/*
 * Carries the profile of a user or a page in two ways: the database maps it through its getters
 * and setters, and Android passes it between components as a Parcelable. writeToParcel and the
 * Parcel constructor move the same twenty strings in the same order, and CREATOR joins the two.
 * getOwnerId works out who owns a page from the stored fields, without adding a key of its own.
 */
package com.branelio.avtar.gurtek.wisenger.firebasemodels;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.database.Exclude;

/**
 * Profile record of a user or a page at userdetail/uid. The field names are the database keys
 * (lower case where the code writes single fields, e.g. userdetail/uid/about). A page has infoType
 * "page", its name in firstname, its category in lastname and its owner's uid in pageownderid.
 */
public class UserDetail implements Parcelable {
    private String uid;
    private String firstname;
    private String lastname;
    private String email;
    /**
     * profilePic starts empty rather than null. A record loaded without a profilePic key keeps
     * this starting value, because the mapping only sets keys that are present.
     */
    private String profilePic = "";
    private String status;
    /**
     * The accessor names set the database key, so renaming getPhoneunumber or setPhoneunumber
     * changes which key is read and written.
     */
    private String phoneunumber;
    private String birthday;
    private String gender;
    private String country;
    private String state;
    private String city;
    private String location;
    private String about;
    private String language;
    private String religion;
    private String ethnicity;
    private String infoType;
    private String fcmToken;
    private String pageownderid;

    /**
     * The database mapping needs this no-argument constructor before it can call the setters.
     */
    public UserDetail() {

    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected UserDetail(Parcel in) {
        uid = in.readString();
        firstname = in.readString();
        lastname = in.readString();
        email = in.readString();
        // readString returns null for a string that was written as null, so profilePic can come
        // back null here even though the field starts out empty.
        profilePic = in.readString();
        status = in.readString();
        phoneunumber = in.readString();
        birthday = in.readString();
        gender = in.readString();
        country = in.readString();
        state = in.readString();
        city = in.readString();
        location = in.readString();
        about = in.readString();
        language = in.readString();
        religion = in.readString();
        ethnicity = in.readString();
        infoType = in.readString();
        fcmToken = in.readString();
        // pageownderid is read last, matching its place in writeToParcel. A new field must go at
        // the same position in both methods, or every value after it shifts.
        pageownderid = in.readString();
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPhoneunumber() {
        return phoneunumber;
    }

    public void setPhoneunumber(String phoneunumber) {
        this.phoneunumber = phoneunumber;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getAbout() {
        return about;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getReligion() {
        return religion;
    }

    public void setReligion(String religion) {
        this.religion = religion;
    }

    public String getEthnicity() {
        return ethnicity;
    }

    public void setEthnicity(String ethnicity) {
        this.ethnicity = ethnicity;
    }

    public String getInfoType() {
        return infoType;
    }

    public void setInfoType(String infoType) {
        this.infoType = infoType;
    }

    public String getFcmToken() {
        return fcmToken;
    }

    public void setFcmToken(String fcmToken) {
        this.fcmToken = fcmToken;
    }

    public String getPageownderid() {
        return pageownderid;
    }

    public void setPageownderid(String pageownderid) {
        this.pageownderid = pageownderid;
    }

    /**
     * The owner of a page, kept out of the database mapping: pageownderid for a page a user
     * created, the page's own uid for a page account.
     */
    @Exclude
    public String getOwnerId() {
        // For a page with uid "p1" and pageownderid "u7" this gives "u7". For a page with uid "p1"
        // and no pageownderid it gives "p1". It returns null only when both fields are null.
        return pageownderid != null ? pageownderid : uid;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order runs uid, the name fields, the contact and place fields, the profile text
        // fields, and pageownderid last; the Parcel constructor reads in exactly this order.
        dest.writeString(uid);
        dest.writeString(firstname);
        dest.writeString(lastname);
        dest.writeString(email);
        dest.writeString(profilePic);
        dest.writeString(status);
        dest.writeString(phoneunumber);
        dest.writeString(birthday);
        dest.writeString(gender);
        dest.writeString(country);
        dest.writeString(state);
        dest.writeString(city);
        dest.writeString(location);
        dest.writeString(about);
        dest.writeString(language);
        dest.writeString(religion);
        dest.writeString(ethnicity);
        dest.writeString(infoType);
        dest.writeString(fcmToken);
        dest.writeString(pageownderid);
    }

    /**
     * Android looks up this field by name to rebuild UserDetail objects, or arrays of them, from a
     * Parcel.
     */
    public static final Creator<UserDetail> CREATOR = new Creator<UserDetail>() {
        @Override
        public UserDetail createFromParcel(Parcel in) {
            return new UserDetail(in);
        }

        @Override
        public UserDetail[] newArray(int size) {
            // The new array holds only nulls until the framework fills it.
            return new UserDetail[size];
        }
    };
}
