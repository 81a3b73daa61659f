/*
 * Stores the messaging token, a foreground flag and the last known coordinates in one private
 * preferences file, and rebuilds a Location from those coordinates on request. getInstance hands
 * out one shared instance. Every setter commits at once, so a read right after a save sees the new
 * value.
 */
package com.branelio.avtar.gurtek.wisenger.pref;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

public class FcmPref {
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    private static FcmPref mInstance;
    private String PREF_NAME="fcmTokenPref";
    private String FCMTOKEN="FCMTOKEN";
    private String LASTLOCATION_LAT="latitute";
    private String LASTLOCATION_LONG="longitude";
    private String ISFOREGROUND="isforeground";
    public FcmPref(Context context)
    {
        sharedPreferences=context.getSharedPreferences(PREF_NAME,Context.MODE_PRIVATE);
        editor=sharedPreferences.edit();
    }
    public static FcmPref getInstance(Context context)
    {
        // The first caller's context opens the preferences; later calls return that same instance
        // and ignore the context they pass.
        if(mInstance==null)
            mInstance=new FcmPref(context);
        return mInstance;
    }
    public void saveFcmID(String userid)
    {
        editor.putString(FCMTOKEN,userid).commit();
    }
    public String getFcm()
    {

        return  sharedPreferences.getString(FCMTOKEN,"");
    }
    public void saveIsForeGround(Boolean isforeground)
    {
        editor.putBoolean(ISFOREGROUND,isforeground).commit();
    }
    public boolean isForeGround()
    {
        return sharedPreferences.getBoolean(ISFOREGROUND,false);
    }
    public void saveLastLocation(Location location)
    {
        // A null location leaves the stored coordinates as they were. Each coordinate is stored as
        // its decimal string, so a latitude of 12.5 is saved as "12.5".
        if(location!=null) {
            editor.putString(LASTLOCATION_LAT, String.valueOf(location.getLatitude())).commit();
            editor.putString(LASTLOCATION_LONG, String.valueOf(location.getLongitude())).commit();
        }

    }
    public Location getLastLocation()
    {
        Location location=null;
        // A non-empty stored latitude is the only sign that a location was saved; without one,
        // null is returned.
        if(sharedPreferences.getString(LASTLOCATION_LAT,"").length()>0) {
            location=new Location("");
            location.setLatitude(Double.parseDouble(sharedPreferences.getString(LASTLOCATION_LAT, "")));
            location.setLongitude(Double.parseDouble(sharedPreferences.getString(LASTLOCATION_LONG, "")));
        }
        return location;
    }
}
