// Replaces Google Play services' LocationSettingsStatusCodes (com.google.android.gms:play-services-location),
// as part of the device stand-in (Play services does not run on a Robolectric device). SUCCESS and
// RESOLUTION_REQUIRED come from play-services-basement.
package com.google.android.gms.location;

import com.google.android.gms.common.api.CommonStatusCodes;

public final class LocationSettingsStatusCodes extends CommonStatusCodes {

    public static final int SETTINGS_CHANGE_UNAVAILABLE = 8502;

    private LocationSettingsStatusCodes() {
    }
}
