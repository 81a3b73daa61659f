// Replaces Google Play services' Api (com.google.android.gms:play-services-base), as part of the device
// stand-in (Play services does not run on a Robolectric device): names an API added to a GoogleApiClient.
package com.google.android.gms.common.api;

public final class Api {

    private final String mName;

    public Api(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }
}
