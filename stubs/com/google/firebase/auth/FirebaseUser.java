// Replaces Firebase Auth's FirebaseUser (com.google.firebase:firebase-auth), which the registry does not serve:
// one in-memory account of the FirebaseAuth stand-in.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {

    private final String mUid;
    private final String mEmail;
    String mPassword;
    private String mDisplayName;
    private boolean mEmailVerified;
    private boolean mVerificationSent;

    FirebaseUser(String uid, String email, String password) {
        mUid = uid;
        mEmail = email;
        mPassword = password;
    }

    public String getUid() {
        return mUid;
    }

    public synchronized String getDisplayName() {
        return mDisplayName;
    }

    public String getEmail() {
        return mEmail;
    }

    public synchronized boolean isEmailVerified() {
        return mEmailVerified;
    }

    /** A sent verification counts as followed: the next reload() reports the address verified. */
    public synchronized Task<Void> sendEmailVerification() {
        mVerificationSent = true;
        return Tasks.forResult(null);
    }

    public synchronized Task<Void> reload() {
        if (mVerificationSent) {
            mEmailVerified = true;
        }
        return Tasks.forResult(null);
    }

    public synchronized Task<Void> updateProfile(UserProfileChangeRequest request) {
        if (request.mDisplayNameSet) {
            mDisplayName = request.mDisplayName;
        }
        return Tasks.forResult(null);
    }

    /**
     * Unlike Firebase, which can refuse with a recent-login error, the stub checks only the length
     * and changes the in-memory password at once.
     */
    public synchronized Task<Void> updatePassword(String password) {
        if (password == null || password.length() < 6) {
            return Tasks.forException(FirebaseAuth.weakPassword());
        }
        mPassword = password;
        return Tasks.forResult(null);
    }

    /** Succeeds when the credential names this account and its current password. */
    public synchronized Task<Void> reauthenticate(AuthCredential credential) {
        if (credential.mEmail == null || !mEmail.equals(credential.mEmail.trim().toLowerCase())) {
            return Tasks.forException(new FirebaseAuthInvalidUserException("ERROR_USER_MISMATCH",
                    "The credential does not belong to the signed-in user."));
        }
        if (!mPassword.equals(credential.mPassword)) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_WRONG_PASSWORD",
                    "The password is wrong."));
        }
        return Tasks.forResult(null);
    }
}
