// Replaces Google Play services' LocationServices, FusedLocationProviderApi and SettingsApi
// (com.google.android.gms:play-services-location), as a device stand-in (Play services does not run on a
// Robolectric device): settings are always satisfied, and the location served is the one Android's
// LocationManager holds (GPS, then network provider) for the client's context; requested updates pass on
// that LocationManager's later fixes.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class LocationServices {

    public static final Api API = new Api("LocationServices.API");
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
    public static final SettingsApi SettingsApi = new SettingsApi();

    private LocationServices() {
    }

    public static class FusedLocationProviderApi {

        /** Listeners with a request in force, each with the Android listener that passes fixes on to it. */
        private final Map<LocationListener, android.location.LocationListener> mListeners =
                Collections.synchronizedMap(new HashMap<LocationListener, android.location.LocationListener>());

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

        /**
         * Delivers the known location, if any, once on the main looper, then each later fix of Android's
         * LocationManager (at most one per the request's fastest interval) until the updates are removed.
         */
        public void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                           final LocationListener listener) {
            removeLocationUpdates(client, listener);
            android.location.LocationListener forward = new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    listener.onLocationChanged(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            mListeners.put(listener, forward);
            LocationManager lm = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                try {
                    lm.requestLocationUpdates(provider, request.mFastestInterval, 0, forward, Looper.getMainLooper());
                } catch (RuntimeException e) {
                    // No such provider or no permission: try the next one.
                }
            }
            final Location location = getLastLocation(client);
            if (location == null) {
                return;
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (mListeners.containsKey(listener)) {
                        listener.onLocationChanged(location);
                    }
                }
            });
        }

        public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            android.location.LocationListener forward = mListeners.remove(listener);
            if (forward != null) {
                ((LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(forward);
            }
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
