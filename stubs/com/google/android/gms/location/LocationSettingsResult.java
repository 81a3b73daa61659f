// Replaces Google Play services' LocationSettingsResult (com.google.android.gms:play-services-location), as
// part of the device stand-in (Play services does not run on a Robolectric device).
package com.google.android.gms.location;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class LocationSettingsResult implements Result {

    private final Status mStatus;

    public LocationSettingsResult(Status status) {
        mStatus = status;
    }

    @Override
    public Status getStatus() {
        return mStatus;
    }
}
