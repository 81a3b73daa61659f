// Replaces Firebase Auth's AuthResult (com.google.firebase:firebase-auth), which the registry does not serve.
package com.google.firebase.auth;

public class AuthResult {

    private final FirebaseUser mUser;

    AuthResult(FirebaseUser user) {
        mUser = user;
    }

    public FirebaseUser getUser() {
        return mUser;
    }
}
