// Replaces the log-tag holder com.google.android.gms.internal.zzt of the Firebase Storage SDK, which the
// registry does not serve; the app only reads TAG.
package com.google.android.gms.internal;

public final class zzt {

    public static final String TAG = "FirebaseStorage";

    private zzt() {
    }
}
