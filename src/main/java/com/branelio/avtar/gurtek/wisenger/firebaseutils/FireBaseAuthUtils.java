/*
 * Wraps Firebase email and password authentication behind a lazily created shared instance whose
 * constructor registers an auth-state listener. When that listener sees a signed-in user with a
 * verified email, it notifies the registered OnEmailVerifiedListener, if any, and turns on offline
 * capability through FireBaseDataRefrenceUtils. Sign-in and sign-up run asynchronously with
 * callbacks bound to the given Activity. On failure they map the Firebase exception type to a
 * string resource shown in a dialog, and on success they call the caller's OnCallCompleteListener
 * with null. Password-reset and verification emails also report through dialogs.
 */
package com.branelio.avtar.gurtek.wisenger.firebaseutils;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseAuthInvalidUserException;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.FirebaseAuthWeakPasswordException;
import com.google.firebase.auth.FirebaseUser;
import com.branelio.avtar.gurtek.wisenger.R;
import com.branelio.avtar.gurtek.wisenger.utils.L;
import com.branelio.avtar.gurtek.wisenger.utils.ProgressDlg;
import com.branelio.avtar.gurtek.wisenger.utils.Utils;

public class FireBaseAuthUtils {

    private static final String TAG = "ContentValues";

    private static FireBaseAuthUtils mInstance;

    private FirebaseAuth mAuth;

    /**
     * Firebase invokes this on every sign-in or sign-out, and once right after registration with
     * the current state.
     */
    private FirebaseAuth.AuthStateListener mAuthListener = new FirebaseAuth.AuthStateListener() {
        @Override
        public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
            FirebaseUser user = firebaseAuth.getCurrentUser();
            if (user != null) {
                L.d(TAG, "onAuthStateChanged:signed_in:" + user.getUid());
                // A signed-in but unverified user is only logged, so neither the callback nor the
                // offline setup runs until the email is verified.
                if (user.isEmailVerified()) {
                    if (onEmailVerfied != null) {
                        onEmailVerfied.onEmailVerified();
                    }
                    FireBaseDataRefrenceUtils.getInstance().setOfflineCapabilty();
                }
            } else {
                L.d(TAG, "onAuthStateChanged:signed_out");
            }
        }
    };

    /**
     * The instance is created on first call and reused afterwards. The constructor is public, so
     * calling new directly skips this cache and registers another listener.
     */
    public static FireBaseAuthUtils getInstance() {
        if (mInstance == null) {
            mInstance = new FireBaseAuthUtils();
        }
        return mInstance;
    }

    /**
     * Registering here means callbacks can start as soon as the instance exists, before any caller
     * sets onEmailVerfied.
     */
    public FireBaseAuthUtils() {
        mAuth = FirebaseAuth.getInstance();
        mAuth.addAuthStateListener(mAuthListener);
    }

    public interface OnEmailVerifiedListener {
        void onEmailVerified();
    }

    /**
     * Only one listener is held, so setting a new one replaces the old. A null value is skipped by
     * the check in the auth listener.
     */
    private OnEmailVerifiedListener onEmailVerfied;

    public void setOnEmailVerifiedListener(OnEmailVerifiedListener onEmailVerifiedListener) {
        this.onEmailVerfied = onEmailVerifiedListener;
    }

    /**
     * mAuthListener is assigned once at field initialization and never reassigned, so this check
     * always passes. After removal, verification callbacks and offline setup stop for this
     * instance.
     */
    public void stopAuthListener() {
        if (mAuthListener != null) {
            mAuth.removeAuthStateListener(mAuthListener);
        }
    }


    /**
     * The success path leaves the progress dialog open for the caller to close; only the failure
     * path dismisses it here.
     */
    public void signInUser(String email, String password, Activity activity, final FireBaseDataRefrenceUtils.OnCallCompleteListener onCallCompleteListener) {
        mAuth.signInWithEmailAndPassword(email, password)
                .addOnCompleteListener(activity, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (!task.isSuccessful()) {
                            try {
                                // Rethrowing the task's exception lets the catch clauses dispatch
                                // on its type, with specific types before the generic Exception.
                                // For example, a wrong password yields
                                // FirebaseAuthInvalidCredentialsException and shows the
                                // email_password message.
                                throw task.getException();
                            } catch (FirebaseAuthInvalidCredentialsException fe) {
                                Utils.showDialog(activity.getString(R.string.email_password), activity);
                            } catch (FirebaseAuthInvalidUserException e) {
                                Utils.showDialog(activity.getString(R.string.error_email_not_exits), activity);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Utils.showDialog(activity.getString(R.string.error_email_pass), activity);
                            }
                            ProgressDlg.dismissProgressDialog();
                        }else{
                            // Null is passed because the caller gets no data on success; it can
                            // read the user through getCurrentuser.
                            onCallCompleteListener.OnCallComplete(null);
                        }
                    }
                });
    }

    public void signUpWithFireBase(String email, String password, Activity activity, final FireBaseDataRefrenceUtils.OnCallCompleteListener onCallCompleteListener) {
        // When offline, Firebase is never contacted, the listener is never called and the progress
        // dialog is not dismissed here.
        if (Utils.isOnline(activity)) {
            mAuth.createUserWithEmailAndPassword(email, password)
                    .addOnCompleteListener(activity, new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {
                            if (!task.isSuccessful()) {
                                ProgressDlg.dismissProgressDialog();
                                try {
                                    // For example, an email that is already registered raises
                                    // FirebaseAuthUserCollisionException and shows alreadyexits.
                                    // Any unmatched exception shows the weakpassword text and logs
                                    // its message.
                                    throw task.getException();
                                } catch (FirebaseAuthWeakPasswordException e) {
                                    Utils.showDialog(activity.getString(R.string.weakpassword), activity);
                                } catch (FirebaseAuthInvalidCredentialsException e) {
                                    Utils.showDialog(activity.getString(R.string.invalidEmail), activity);
                                } catch (FirebaseAuthUserCollisionException e) {
                                    Utils.showDialog(activity.getString(R.string.alreadyexits), activity);
                                } catch (Exception e) {
                                    Utils.showDialog(activity.getString(R.string.weakpassword), activity);
                                    L.e(TAG, e.getMessage());
                                }
                            }else{
                                onCallCompleteListener.OnCallComplete(null);
                            }
                        }
                    });
        } else {
            Utils.showDialog(activity.getString(R.string.error_offline), activity);
        }
    }

    /**
     * This is true for any current user, whether or not the email is verified.
     */
    public boolean isSignIn() {
        return mAuth.getCurrentUser() != null;
    }

    /**
     * showSuccess controls only the success dialog. Failures and a missing user produce no message.
     */
    public void sendVerificationEmail(final Activity activity, final boolean showSuccess) {
        FirebaseUser user = mAuth.getCurrentUser();
        if (user != null) {
            user.sendEmailVerification()
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (task.isSuccessful()&&showSuccess) {
                                Utils.showDialog(activity.getString(R.string.msg_verification_email), activity);
                            }
                        }
                    });
        }
    }

    public FirebaseUser getCurrentuser() {
        return mAuth.getCurrentUser();
    }

    public void logoutUser() {
        // Signing out makes the auth listener fire with no user, which logs signed_out.
        mAuth.signOut();
    }

    /**
     * Unlike sign-in and sign-up, this completion listener is not bound to the activity's
     * lifecycle. The success text is the msg_pass resource formatted with the email.
     */
    public void sendForgotPassEmail(final String email, final FragmentActivity activity) {
        mAuth.sendPasswordResetEmail(email)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            Utils.showDialog(activity.getString(R.string.msg_pass, email), activity);
                        } else {
                            try {
                                // The dialog shows Firebase's own exception message rather than a
                                // string resource.
                                throw task.getException();
                            } catch (Exception e) {
                                e.printStackTrace();
                                Utils.showDialog(e.getMessage(), activity);
                            }
                        }
                    }
                });
    }
}
