// Replaces Firebase Auth's EmailAuthProvider (com.google.firebase:firebase-auth), which the registry does not
// serve.
package com.google.firebase.auth;

public class EmailAuthProvider {

    public static AuthCredential getCredential(String email, String password) {
        return new AuthCredential(email, password);
    }
}
