/*
 * Connects a Google Play services client to the fused location provider, checks the device
 * location settings, and keeps the newest fix both in memory and in FcmPref. The constructor
 * builds the client and connects it. onConnected then builds the LocationRequest, asks the
 * settings API whether that request can be met, and subscribes to updates. A settings success, or
 * the settings dialog's return through onClassResult, reads the last known location and hands it
 * to the single registered LocationReciveListener. Each update in onLocationChanged is stored and,
 * for a signed-in user, written through GeoFire under the NEARBYPLACE path keyed by a room id.
 */
package com.branelio.avtar.gurtek.wisenger.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.branelio.avtar.gurtek.wisenger.constants.FireBaseChilds;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.FireBaseAuthUtils;
import com.branelio.avtar.gurtek.wisenger.firebaseutils.GeoFireUtils;
import com.branelio.avtar.gurtek.wisenger.pref.FcmPref;

public class LocationHelper implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {
    /**
     * Shared instance handed out by getInstance. The constructor is public as well, so other
     * instances with their own clients can still be created.
     */
    private static LocationHelper mInstance;
    private String TAG = getClass().getSimpleName();
    private LocationRequest mLocationRequest;
    /**
     * Newest fix, set from getLastLocation, from onLocationChanged or from the FcmPref copy. It
     * stays null until one of those yields a location.
     */
    private Location mLastLocation;
    private String mAddressGet;
    Activity activity;
    private String mLatitudeText, mLongitudeText;
    /**
     * Request code for the settings-resolution dialog. onClassResult acts only on this value.
     */
    private final int REQUEST_CHECK_SETTINGS = 11;
    private GoogleApiClient mGoogleApiClient;
    private LocationReciveListener locationReciveListener;

    /**
     * Building the client also calls connect, so the connection callbacks can fire soon after
     * construction.
     */
    public LocationHelper(Activity activity) {
        this.activity = activity;
        createGoogleClient();
    }

    /**
     * One instance for the app; it keeps the latest caller's Activity for its toasts, dialogs and
     * permission requests, so a destroyed earlier one is not used.
     */
    public static LocationHelper getInstance(Activity activity) {
        if (mInstance == null) {
            mInstance = new LocationHelper(activity);
        } else if (activity != null) {
            mInstance.activity = activity;
        }
        return mInstance;
    }

    /**
     * Sets the update interval to 10 * 60 * 1000 = 600000 ms and accepts updates as often as every
     * 300000 ms. It also stores the request in mLocationRequest, which startLocationUpdates reads.
     */
    protected LocationRequest createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(10 * 60 * 1000); // 10 min
        mLocationRequest.setFastestInterval(5 * 60 * 1000); // 5 min

        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        return mLocationRequest;
    }

    /**
     * The client is built once, on the application context rather than the Activity. connect is
     * still called on every call of this method.
     */
    private void createGoogleClient() {
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(activity.getApplicationContext())
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
        startGoogleCilentProvider();
    }

    /* GOOGLE CALL BACKS*/
    @Override
    public void onConnected(@Nullable Bundle bundle) {

        // createLocationRequest must run here, before startLocationUpdates below, because that
        // call passes mLocationRequest and the field is null until this point.
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(createLocationRequest());

        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient,
                        builder.build());
        // The settings check is asynchronous, and startLocationUpdates is called right after it
        // without waiting. Updates are therefore requested whatever the check's outcome.
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(@NonNull LocationSettingsResult locationSettingsResult) {
                final Status status = locationSettingsResult.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        Toast.makeText(activity, "Your Phone not supported to get location", Toast.LENGTH_SHORT).show();
                        Log.d(TAG, "onResult:Your Phone not supported to get location ");
                        break;
                    case LocationSettingsStatusCodes.SUCCESS:
                        getLatLong();
                        break;
                    // The system dialog reports back to the Activity with REQUEST_CHECK_SETTINGS.
                    // Passing that result to onClassResult reads the location.
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            // Show the dialog by calling startResolutionForResult(),
                            // and check the result in onClassResult().

                            status.startResolutionForResult(activity, REQUEST_CHECK_SETTINGS);
                        } catch (IntentSender.SendIntentException e) {
                            // Ignore the error.
                        }
                        break;

                }
            }
        });
        startLocationUpdates();
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.e(TAG, "onConnectionSuspended==>locationgoogle" + i);

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.e(TAG, "onConnectionFailed==>locationgoogle" + connectionResult.getErrorMessage());

    }

    /**
     * Drops and re-establishes the connection. This runs onConnected again, which repeats the
     * settings check and the update subscription.
     */
    public void reConnectToGooogle() {
        mGoogleApiClient.reconnect();
    }

    public void startGoogleCilentProvider() {
        mGoogleApiClient.connect();
    }

    public boolean isConnected() {
        return mGoogleApiClient.isConnected();
    }

    private void startLocationUpdates() {

        // Either fine or coarse permission is enough to subscribe. With neither granted, nothing
        // is requested and no error is reported.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationServices.FusedLocationApi.requestLocationUpdates(
                    mGoogleApiClient, mLocationRequest, this);

        }

    }

    public void stopGoogleClientProvider() {
        mGoogleApiClient.disconnect();
    }

    /**
     * Removing updates needs a connected client, so the call is skipped while disconnected.
     */
    public void stopLocationUpdates() {

        if (mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(
                    mGoogleApiClient, this);
        }
    }

    protected void getLatLong() {

        // Either permission allows the read. The MPermissions check needs both, so with only one
        // granted it asks for both and still reads the location right away.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (!MPermissions.checkPermissionFoAcessLocation(activity)) {
                MPermissions.requestPermissionForLocation(activity);

            }
            // getLastLocation returns a cached fix and may return null. In that case nothing is
            // stored or reported.
            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

            if (mLastLocation != null) {

                mLatitudeText = String.valueOf(mLastLocation.getLatitude());
                mLongitudeText = String.valueOf(mLastLocation.getLongitude());


                if (locationReciveListener != null) {
                    locationReciveListener.onLocationRecive(mLastLocation);
                }
                FcmPref.getInstance(activity.getApplicationContext()).saveLastLocation(mLastLocation);

                Log.e(TAG, "location found" + mLatitudeText + "++>" + mLongitudeText);
            }
        }
    }

    /**
     * roomId names the child under NEARBYPLACE. With no fix in memory, it falls back to the
     * FcmPref copy and reconnects to get a fresh one. Nothing is written unless a user is signed
     * in.
     */
    public void reSendLocation(String roomId) {
        if (mLastLocation != null) {

            if (FireBaseAuthUtils.getInstance().getCurrentuser() != null) {
                updateLocationOfUser(mLastLocation, roomId);
            }
        } else {
            mLastLocation = FcmPref.getInstance(activity).getLastLocation();
            if (mLastLocation != null && FireBaseAuthUtils.getInstance().getCurrentuser() != null) {
                updateLocationOfUser(mLastLocation, roomId);
            }
            reConnectToGooogle();

        }


    }

    /**
     * Callers must make sure a user is signed in, because the uid is read directly. The uid
     * becomes the GeoFire key under NEARBYPLACE + "/" + roomId; for example, room "abc" gives the
     * path NEARBYPLACE/abc.
     */
    public void updateLocationOfUser(Location mLastLocation, String roomId) {
        String uid = FireBaseAuthUtils.getInstance().getCurrentuser().getUid();

        DatabaseReference ref = FirebaseDatabase.getInstance().getReference(FireBaseChilds.NEARBYPLACE + "/" + roomId);

        GeoFireUtils.getInstance().setNewLocation(ref, uid, mLastLocation);
    }

    /**
     * Writes latitude and longitude as two separate children under USER_REFERENCE/<uid>. A
     * signed-in user is required.
     */
    private void saveLocationToUserDetail(Location mLastLocation) {
        DatabaseReference mRef = FirebaseDatabase.getInstance().getReference()
                .child(FireBaseChilds.USER_REFERENCE).child(FireBaseAuthUtils.getInstance().getCurrentuser().getUid());
        mRef.child(FireBaseChilds.LATITUTE).setValue(mLastLocation.getLatitude());
        mRef.child(FireBaseChilds.LONGITITUTE).setValue(mLastLocation.getLongitude());
    }

    public String getAdrress() {
        return mAddressGet;
    }

    /**
     * Returns the in-memory fix, or the FcmPref copy when none is held. In that second case it
     * also reconnects so that a fresh fix follows. The result can still be null.
     */
    public Location getlatLng() {
        if (mLastLocation == null) {
            mLastLocation = FcmPref.getInstance(activity).getLastLocation();
            reConnectToGooogle();
        }
        return mLastLocation;
    }

    /**
     * Reads the location after the settings dialog closes, whatever resultCode says. If location
     * is still off, getLastLocation can return null and nothing is reported.
     */
    public void onClassResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CHECK_SETTINGS:
                getLatLong();
                break;
        }
    }

    /**
     * Each update is saved to FcmPref first. Then, for a signed-in user, it is sent to the room
     * named by that user's display name.
     */
    @Override
    public void onLocationChanged(Location location) {
        mLastLocation = location;
        FcmPref.getInstance(activity.getApplicationContext()).saveLastLocation(mLastLocation);
        if (FireBaseAuthUtils.getInstance().getCurrentuser() != null) {
            reSendLocation(
                    FireBaseAuthUtils.getInstance().getCurrentuser().getDisplayName()
            );
        }
    }


    /**
     * Callback with a single listener. getLatLong calls it; onLocationChanged does not.
     */
    public interface LocationReciveListener {
        void onLocationRecive(Location mLastLocation);
    }

    /**
     * Replaces any earlier listener, since only one is kept.
     */
    public void observeLocation(LocationReciveListener onLocationRecive) {
        locationReciveListener = onLocationRecive;
    }

    public void removeListner() {

        locationReciveListener = null;
    }

}
