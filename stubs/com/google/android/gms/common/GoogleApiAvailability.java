// Replaces Google Play services' GoogleApiAvailability (com.google.android.gms:play-services-base), which is
// not on the class path. A device stand-in: the location stand-in needs no Play services app, so they always
// count as available.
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
