// Replaces Firebase Auth's FirebaseAuthInvalidCredentialsException (com.google.firebase:firebase-auth), which the registry does not serve:
// thrown for malformed email or wrong password.
package com.google.firebase.auth;

public class FirebaseAuthInvalidCredentialsException extends FirebaseAuthException {

    public FirebaseAuthInvalidCredentialsException(String errorCode, String message) {
        super(errorCode, message);
    }
}
