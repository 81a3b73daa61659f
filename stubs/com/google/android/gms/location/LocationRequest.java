// Replaces Google Play services' LocationRequest (com.google.android.gms:play-services-location), as part of
// the device stand-in (Play services does not run on a Robolectric device). The stand-in keeps the values;
// the fastest interval spaces the fixes it passes on.
package com.google.android.gms.location;

public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private long mInterval;
    long mFastestInterval;
    private int mPriority;

    public LocationRequest setInterval(long millis) {
        mInterval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        mFastestInterval = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        mPriority = priority;
        return this;
    }
}
