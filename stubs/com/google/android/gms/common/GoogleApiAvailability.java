// Replaces Google Play services' GoogleApiAvailability (com.google.android.gms:play-services-base), as a
// device stand-in: Play services does not run on a Robolectric device, and the location stand-in needs no
// Play services app, so they always count as available.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
