// Replaces Firebase Auth's AuthCredential (com.google.firebase:firebase-auth), which the registry does not
// serve: an email and password pair made by EmailAuthProvider.
package com.google.firebase.auth;

public class AuthCredential {

    final String mEmail;
    final String mPassword;

    AuthCredential(String email, String password) {
        mEmail = email;
        mPassword = password;
    }
}
