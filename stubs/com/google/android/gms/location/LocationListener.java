// Replaces Google Play services' location LocationListener (com.google.android.gms:play-services-location),
// as part of the device stand-in (Play services does not run on a Robolectric device).
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
