// Replaces Firebase Auth's FirebaseAuthUserCollisionException (com.google.firebase:firebase-auth), which the registry does not serve:
// thrown for email already used by an account.
package com.google.firebase.auth;

public class FirebaseAuthUserCollisionException extends FirebaseAuthException {

    public FirebaseAuthUserCollisionException(String errorCode, String message) {
        super(errorCode, message);
    }
}
