// Replaces Firebase Auth's FirebaseAuthWeakPasswordException (com.google.firebase:firebase-auth), which the registry does not serve:
// thrown for password shorter than 6 characters.
package com.google.firebase.auth;

public class FirebaseAuthWeakPasswordException extends FirebaseAuthInvalidCredentialsException {

    public FirebaseAuthWeakPasswordException(String errorCode, String message) {
        super(errorCode, message);
    }
}
