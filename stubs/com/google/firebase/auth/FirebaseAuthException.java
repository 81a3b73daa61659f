// Replaces Firebase Auth's FirebaseAuthException (com.google.firebase:firebase-auth), which the registry does not serve:
// the base of the auth exceptions.
package com.google.firebase.auth;

public class FirebaseAuthException extends Exception {

    private final String mErrorCode;

    public FirebaseAuthException(String errorCode, String message) {
        super(message);
        mErrorCode = errorCode;
    }

    public String getErrorCode() {
        return mErrorCode;
    }
}
