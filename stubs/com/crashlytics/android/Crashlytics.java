// Replaces Crashlytics (com.crashlytics.sdk.android:crashlytics), which the registry does not serve: a plain
// crash-reporting stand-in that writes to the Android log instead of a server.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    private static final String TAG = "Crashlytics";
    private static String sUserName;

    public static synchronized void setUserName(String name) {
        sUserName = name;
    }

    public static synchronized void logException(Throwable throwable) {
        Log.e(TAG, "Non-fatal exception, user " + sUserName, throwable);
    }
}
