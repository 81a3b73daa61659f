/*
 * Holds one set of search settings: an active flag, the owning user, distance, several descriptive
 * strings, age, coordinates, an online flag, skill, profession and an age-range string. It also
 * holds two nested SearchSettingsModel objects (people and profile) and four maps from strings to
 * string lists. Everything travels through an Android Parcel, and the protected Parcel constructor
 * must read in exactly the order writeToParcel writes. Nested models are written by calling their
 * own writeToParcel, so they are serialized recursively, and a null nested model is written as a
 * null marker and read back as null.
 */
package com.branelio.avtar.gurtek.wisenger.firebasemodels;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.List;

public class SearchSettingsModel implements Parcelable {
    /**
     * Booleans have no direct Parcel method here, so this flag and online are each stored as one
     * byte: 1 for true and 0 for false.
     */
    private boolean active;
    private UserModel user;
    /**
     * Plain int fields, so they are 0 unless a constructor, a setter or a Parcel sets them.
     */
    private int distance;
    private String zodaic;
    private String religion;
    private String nationality;
    private String entinicity;
    private int age;
    private String gender;
    private String language;
    private double latitude;
    private double longitude;
    private boolean online;
    private String skill;
    private String profession;
    /**
     * people and profile have the same type as this class. writeToParcel descends into them, so
     * they must not lead back to this object, or the recursion never ends.
     */
    private SearchSettingsModel people;
    private SearchSettingsModel profile;
    /**
     * Each map goes from a string key to a list of strings. Only the setters and the Parcel
     * constructor ever fill them.
     */
    private HashMap<String, List<String>> peoplePeople;
    private HashMap<String, List<String>> peopleProfile;
    private HashMap<String, List<String>> profPeople;
    private HashMap<String, List<String>> profProfile;
    private String ageRange;

    public SearchSettingsModel() {
    }


    /**
     * The eighth argument, otherFinilty, is stored in language. Latitude, longitude, online,
     * skill, profession, the nested models, the maps and ageRange keep their defaults (0.0, false
     * or null).
     */
    public SearchSettingsModel(boolean active, UserModel user, int distance, String zodaic, String religion, String nationality, String entinicity, String otherFinilty, int age, String gender) {
        this.active = active;
        this.user = user;
        this.distance = distance;
        this.zodaic = zodaic;
        this.religion = religion;
        this.nationality = nationality;
        this.entinicity = entinicity;
        this.language = otherFinilty;
        this.age = age;
        this.gender = gender;
    }

    /**
     * Sets only the active flag, leaving every other field at its default.
     */
    public SearchSettingsModel(boolean isActive) {
        active = isActive;
    }

    protected SearchSettingsModel(Parcel in) {
        // Any non-zero byte counts as true, and writeToParcel writes 1 for true, so true
        // round-trips as true.
        active = in.readByte() != 0;
        // Reads the user back with UserModel's class loader. It is null if a null user was
        // written.
        user = in.readParcelable(UserModel.class.getClassLoader());
        distance = in.readInt();
        zodaic = in.readString();
        religion = in.readString();
        nationality = in.readString();
        entinicity = in.readString();
        language = in.readString();
        age = in.readInt();
        gender = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        online = in.readByte()!= 0;
        skill = in.readString();
        profession = in.readString();
        // Both nested models are rebuilt through this same class's CREATOR, in the order people
        // and then profile.
        people = in.readParcelable(SearchSettingsModel.class.getClassLoader());
        profile= in.readParcelable(SearchSettingsModel.class.getClassLoader());
        // The four maps are read in the same order writeMap wrote them. A null map is written with
        // length -1 and comes back as null rather than as an empty map.
        peoplePeople = in.readHashMap(getClass().getClassLoader());
        peopleProfile = in.readHashMap(getClass().getClassLoader());
        profPeople = in.readHashMap(getClass().getClassLoader());
        profProfile = in.readHashMap(getClass().getClassLoader());
        // ageRange is the last value in the Parcel, so any new field belongs either after it on
        // both sides or at matching positions.
        ageRange = in.readString();
    }

    public static final Creator<SearchSettingsModel> CREATOR = new Creator<SearchSettingsModel>() {
        @Override
        public SearchSettingsModel createFromParcel(Parcel in) {
            return new SearchSettingsModel(in);
        }

        @Override
        public SearchSettingsModel[] newArray(int size) {
            return new SearchSettingsModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeByte((byte) (active ? 1 : 0));
        // A null user is written as a null marker.
        parcel.writeParcelable(user, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        parcel.writeInt(distance);
        parcel.writeString(zodaic);
        parcel.writeString(religion);
        parcel.writeString(nationality);
        parcel.writeString(entinicity);
        parcel.writeString(language);
        parcel.writeInt(age);
        parcel.writeString(gender);
        // The coordinates are written as full doubles. Unset coordinates travel as 0.0 and cannot
        // be told apart from real zero values.
        parcel.writeDouble(latitude);
        parcel.writeDouble(longitude);
        parcel.writeByte((byte)(online ? 1:0));
        parcel.writeString(skill);
        parcel.writeString(profession);
        // Each nested model receives the same flag and writes itself recursively. A nested model
        // whose own people or profile is set adds another level.
        parcel.writeParcelable(people,Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        parcel.writeParcelable(profile,Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        // The order peoplePeople, peopleProfile, profPeople, profProfile must match the reads in
        // the Parcel constructor exactly.
        parcel.writeMap(peoplePeople);
        parcel.writeMap(peopleProfile);
        parcel.writeMap(profPeople);
        parcel.writeMap(profProfile);
        parcel.writeString(ageRange);

    }

    public SearchSettingsModel getProfile() {
        return profile;
    }

    public void setProfile(SearchSettingsModel profile) {
        this.profile = profile;
    }

    public SearchSettingsModel getPeople() {
        return people;
    }

    public void setPeople(SearchSettingsModel people) {
        this.people = people;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public UserModel getUser() {
        return user;
    }

    public void setUser(UserModel user) {
        this.user = user;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public String getZodaic() {
        return zodaic;
    }

    public void setZodaic(String zodaic) {
        this.zodaic = zodaic;
    }

    public String getReligion() {
        return religion;
    }

    public void setReligion(String religion) {
        this.religion = religion;
    }

    public String getNationality() {
        return nationality;
    }

    public void setNationality(String nationality) {
        this.nationality = nationality;
    }

    public String getEntinicity() {
        return entinicity;
    }

    public void setEntinicity(String entinicity) {
        this.entinicity = entinicity;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * The accessor pair isonline and setIsonline reads and writes the online field.
     */
    public boolean isonline() {
        return online;
    }

    public void setIsonline(boolean isonline) {
        this.online = isonline;
    }

    public String getSkill() {
        return skill;
    }

    public void setSkill(String skill) {
        this.skill = skill;
    }

    public String getProfession() {
        return profession;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    public HashMap<String, List<String>> getPeopleProfile() {
        return peopleProfile;
    }

    public void setPeopleProfile(HashMap<String, List<String>> peopleProfile) {
        this.peopleProfile = peopleProfile;
    }

    public HashMap<String, List<String>> getPeoplePeople() {
        return peoplePeople;
    }

    public void setPeoplePeople(HashMap<String, List<String>> peoplePeople) {
        this.peoplePeople = peoplePeople;
    }

    public HashMap<String, List<String>> getProfProfile() {
        return profProfile;
    }

    public void setProfProfile(HashMap<String, List<String>> profProfile) {
        this.profProfile = profProfile;
    }

    public HashMap<String, List<String>> getProfPeople() {
        return profPeople;
    }

    public void setProfPeople(HashMap<String, List<String>> profPeople) {
        this.profPeople = profPeople;
    }

    public String getAgeRange() {
        return ageRange;
    }

    public void setAgeRange(String ageRange) {
        this.ageRange = ageRange;
    }
}
