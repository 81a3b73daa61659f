/*
 * Keeps the user's four privacy switches and two sets of discovery filters, one for people and one
 * for professional matching, in a private preferences file shared through a single instance. The
 * switches default to off and are written with commit, which finishes the disk write before
 * returning. The filter values use apply, which updates memory at once and writes in the
 * background. Both filter sets fall back to the same defaults when nothing is saved.
 */
package com.branelio.avtar.gurtek.wisenger.pref;

import android.content.Context;
import android.content.SharedPreferences;

public class PrivacySettingsPref {
    private static PrivacySettingsPref mInstance;
    private String PREF_NAME="privacyPref";
    private String PROFILE_CHAT="profile_chat";
    private String PHOTOS="photos";
    private String DATING="dating";
    private String PROFESSTIONAL="professtional";
    /**
     * People filter keys; the professional keys below carry a PROF_ prefix, so the two sets are
     * stored separately and never overwrite each other.
     */
    private String PEOPLE_AGE_MIN="age_min";
    private String PEOPLE_AGE_MAX="age_max";
    private String PEOPLE_DISTANCE="distance";
    private String PEOPLE_GENDER="gender";
    private String PROF_AGE_MIN="PROF_age_min";
    private String PROF_AGE_MAX="PROF_age_max";
    private String PROF_DISTANCE="PROF_distance";
    private String PROF_GENDER="PROF_gender";
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;


    public PrivacySettingsPref(Context context)
    {
        sharedPreferences=context.getSharedPreferences(PREF_NAME,Context.MODE_PRIVATE);
        editor=sharedPreferences.edit();
    }
    /**
     * Only the first call builds the instance, so any context passed later is not used.
     */
    public static PrivacySettingsPref getInstance(Context context)
    {
        if(mInstance==null)
            mInstance=new PrivacySettingsPref(context);
        return mInstance;
    }
    public void setIsprofileChatA(Boolean isactivate)
    {
        editor.putBoolean(PROFILE_CHAT,isactivate).commit();
    }
    public Boolean isProfileCActivte() {
        return sharedPreferences.getBoolean(PROFILE_CHAT,false);
    }
    public void setPhotsAc(Boolean isactivate)
    {
        editor.putBoolean(PHOTOS,isactivate).commit();
    }
    public Boolean isPhotosActivate() {
        return sharedPreferences.getBoolean(PHOTOS,false);
    }
    public void setDatingActivate(Boolean isactivate)
    {
        editor.putBoolean(DATING,isactivate).commit();
    }
    public Boolean isDatingActivate() {
        return sharedPreferences.getBoolean(DATING,false);
    }
    public void setProfessinalActivate(Boolean isactivate)
    {
        editor.putBoolean(PROFESSTIONAL,isactivate).commit();
    }
    public Boolean isProfessinalActivate() {
        return sharedPreferences.getBoolean(PROFESSTIONAL,false);
    }
    public void setPeopleDistanace(int distanace)
    {
        editor.putInt(PEOPLE_DISTANCE,distanace).apply();
    }
    public void setPeopleMinAge(int ageMin)
    {
        editor.putInt(PEOPLE_AGE_MIN,ageMin).apply();
    }
    public void setPeopleMaxAge(int ageMax)
    {
        editor.putInt(PEOPLE_AGE_MAX,ageMax).apply();
    }
    public void setPeopleGender(String gender)
    {
        editor.putString(PEOPLE_GENDER,gender).apply();
    }
    public int getPeopleDistanace(){
        // With nothing saved the distance reads as 18, the same figure as the minimum age default.
        return sharedPreferences.getInt(PEOPLE_DISTANCE,18);
    }
    public int getPeopleMinAge()
    {
        return sharedPreferences.getInt(PEOPLE_AGE_MIN,18);
    }
    public int getPeopleMaxAge()
    {
        return sharedPreferences.getInt(PEOPLE_AGE_MAX,35);
    }
    public String getPeopleGender()
    {
        // "Everyone" is returned until a gender filter has been saved.
        return sharedPreferences.getString(PEOPLE_GENDER,"Everyone");
    }
    public void setProfDistanace(int distanace)
    {
        editor.putInt(PROF_DISTANCE,distanace).apply();
    }
    public void setProfMinAge(int age)
    {
        editor.putInt(PROF_AGE_MIN,age).apply();
    }
    public void setProfMaxAge(int age)
    {
        editor.putInt(PROF_AGE_MAX,age).apply();
    }
    public void setProfGender(String gender)
    {
        editor.putString(PROF_GENDER,gender).apply();
    }
    public int getProfDistanace(){
        return sharedPreferences.getInt(PROF_DISTANCE,18);
    }
    public int getProfMinAge()
    {
        return sharedPreferences.getInt(PROF_AGE_MIN,18);
    }
    public int getProfMaxAge()
    {
        // With no saved values the professional age range is 18 to 35, as for people.
        return sharedPreferences.getInt(PROF_AGE_MAX,35);
    }
    public String getProfGender()
    {
        return sharedPreferences.getString(PROF_GENDER,"Everyone");
    }
    /**
     * Removes every key in this file, switches and both filter sets alike, so each getter falls
     * back to its default, e.g. ages 18 to 35. Because commit is used, the keys are gone before
     * the method returns.
     */
    public void clearPref() {
        editor.clear().commit();
    }
}
