// Replaces Firebase Auth's FirebaseAuthInvalidUserException (com.google.firebase:firebase-auth), which the registry does not serve:
// thrown for no account for the email.
package com.google.firebase.auth;

public class FirebaseAuthInvalidUserException extends FirebaseAuthException {

    public FirebaseAuthInvalidUserException(String errorCode, String message) {
        super(errorCode, message);
    }
}
