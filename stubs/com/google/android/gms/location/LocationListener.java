// Replaces Google Play services' location LocationListener (com.google.android.gms:play-services-location),
// which is not on the class path.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
