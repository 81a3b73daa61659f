// Replaces Firebase Auth's FirebaseAuth (com.google.firebase:firebase-auth), which the registry does not serve:
// a plain sign-in stand-in holding the accounts in memory, one store per process.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Pattern;

public class FirebaseAuth {

    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    /** Accounts by lower-cased email. */
    static final Map<String, FirebaseUser> sAccounts = new HashMap<>();

    private final List<AuthStateListener> mListeners = new ArrayList<>();
    private FirebaseUser mCurrentUser;

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth firebaseAuth);
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** Test hook: forgets every account and signs out. Registered listeners stay. */
    public static void reset() {
        synchronized (INSTANCE) {
            sAccounts.clear();
            INSTANCE.mCurrentUser = null;
        }
    }

    public synchronized FirebaseUser getCurrentUser() {
        return mCurrentUser;
    }

    /** As Firebase does, the listener is also called once, on the main looper, right after it is added. */
    public synchronized void addAuthStateListener(AuthStateListener listener) {
        mListeners.add(listener);
        post(listener);
    }

    public synchronized void removeAuthStateListener(AuthStateListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Unlike Firebase, which checks the email and password with its server and completes the task
     * later, this stub looks the account up in memory and returns a task that is already complete,
     * whether it failed or succeeded.
     */
    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        if (!isEmail(email)) {
            return Tasks.forException(badEmail());
        }
        FirebaseUser user = sAccounts.get(email.trim().toLowerCase());
        if (user == null) {
            return Tasks.forException(new FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND",
                    "No account exists for this email address."));
        }
        if (!user.mPassword.equals(password)) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_WRONG_PASSWORD",
                    "The password is wrong."));
        }
        setCurrentUser(user);
        return Tasks.forResult(new AuthResult(user));
    }

    /** A new account is signed in at once, as with Firebase. */
    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (!isEmail(email)) {
            return Tasks.forException(badEmail());
        }
        String key = email.trim().toLowerCase();
        if (sAccounts.containsKey(key)) {
            return Tasks.forException(new FirebaseAuthUserCollisionException("ERROR_EMAIL_ALREADY_IN_USE",
                    "This email address is already used by another account."));
        }
        if (password == null || password.length() < 6) {
            return Tasks.forException(weakPassword());
        }
        // Unlike Firebase, where the server issues the uid, the stub makes a random 28-character
        // uid on the spot and keeps the password as given, in memory only.
        FirebaseUser user = new FirebaseUser(newUid(), key, password);
        sAccounts.put(key, user);
        setCurrentUser(user);
        return Tasks.forResult(new AuthResult(user));
    }

    /**
     * Unlike Firebase, no email is sent: for a known address the stub only returns a task that has
     * already succeeded.
     */
    public synchronized Task<Void> sendPasswordResetEmail(String email) {
        if (!isEmail(email)) {
            return Tasks.forException(badEmail());
        }
        if (!sAccounts.containsKey(email.trim().toLowerCase())) {
            return Tasks.forException(new FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND",
                    "No account exists for this email address."));
        }
        return Tasks.forResult(null);
    }

    public synchronized void signOut() {
        setCurrentUser(null);
    }

    static boolean isEmail(String email) {
        return email != null && EMAIL.matcher(email.trim()).matches();
    }

    static FirebaseAuthInvalidCredentialsException badEmail() {
        return new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_EMAIL", "The email address is badly formatted.");
    }

    static FirebaseAuthWeakPasswordException weakPassword() {
        return new FirebaseAuthWeakPasswordException("ERROR_WEAK_PASSWORD", "The password must be at least 6 characters.");
    }

    private void setCurrentUser(FirebaseUser user) {
        mCurrentUser = user;
        for (AuthStateListener l : mListeners) {
            post(l);
        }
    }

    /** Delivers on the main looper, unless the listener was removed meanwhile. */
    private void post(final AuthStateListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                synchronized (FirebaseAuth.this) {
                    if (!mListeners.contains(listener)) {
                        return;
                    }
                }
                listener.onAuthStateChanged(FirebaseAuth.this);
            }
        });
    }

    private static String newUid() {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        Random random = new Random();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 28; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }
}
