package com.branelio.avtar.gurtek.wisenger.firebaseutils;

import android.location.Location;

import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.firebase.geofire.GeoQueryEventListener;
import com.google.firebase.database.DatabaseReference;
import com.branelio.avtar.gurtek.wisenger.utils.L;

/**
 * GeoFire access for the nearby nodes (nearby/people, nearby/page, nearby/Room, ...).
 */
public class GeoFireUtils {

    private static final String TAG = "GeoFireUtils";

    private static GeoFireUtils mInstance;

    public static GeoFireUtils getInstance() {
        if (mInstance == null) {
            mInstance = new GeoFireUtils();
        }
        return mInstance;
    }

    private GeoFireUtils() {
    }

    /**
     * Reports the keys under ref within radiusKm kilometres of location. The query stays attached,
     * so keys entering later also reach the listener. Nothing happens without a location.
     */
    public void getDataWithLocation(DatabaseReference ref, Location location, double radiusKm, GeoQueryEventListener listener) {
        if (location == null) {
            L.e(TAG, "getDataWithLocation: no location");
            return;
        }
        new GeoFire(ref).queryAtLocation(new GeoLocation(location.getLatitude(), location.getLongitude()), radiusKm)
                .addGeoQueryEventListener(listener);
    }

    /**
     * Stores location under ref/key.
     */
    public void setNewLocation(DatabaseReference ref, String key, Location location) {
        new GeoFire(ref).setLocation(key, new GeoLocation(location.getLatitude(), location.getLongitude()));
    }
}
