// Replaces Google Play services' LocationServices, FusedLocationProviderApi and SettingsApi
// (com.google.android.gms:play-services-location), as a device stand-in (Play services does not run on a
// Robolectric device): settings are always satisfied, and the location served is the one Android's
// LocationManager holds (GPS, then network provider) for the client's context.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class LocationServices {

    public static final Api API = new Api("LocationServices.API");
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
    public static final SettingsApi SettingsApi = new SettingsApi();

    private LocationServices() {
    }

    public static class FusedLocationProviderApi {

        /** Listeners with a request in force; a posted update goes only to these. */
        private final Set<LocationListener> mListeners =
                Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<LocationListener, Boolean>()));

        FusedLocationProviderApi() {
        }

        /** Null when Android's LocationManager holds no fix. */
        public Location getLastLocation(GoogleApiClient client) {
            LocationManager lm = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
            if (lm == null) {
                return null;
            }
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                try {
                    Location location = lm.getLastKnownLocation(provider);
                    if (location != null) {
                        return location;
                    }
                } catch (RuntimeException e) {
                    // No such provider or no permission: try the next one.
                }
            }
            return null;
        }

        /** Delivers the known location, if any, once on the main looper. */
        public void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                           final LocationListener listener) {
            mListeners.add(listener);
            final Location location = getLastLocation(client);
            if (location == null) {
                return;
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (mListeners.contains(listener)) {
                        listener.onLocationChanged(location);
                    }
                }
            });
        }

        public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            mListeners.remove(listener);
        }
    }

    public static class SettingsApi {

        SettingsApi() {
        }

        public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client,
                                                                           LocationSettingsRequest request) {
            return new PendingResult<>(new LocationSettingsResult(Status.RESULT_SUCCESS));
        }
    }
}
