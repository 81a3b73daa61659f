package com.branelio.avtar.gurtek.wisenger;

import com.branelio.avtar.gurtek.wisenger.firebasemodels.UserDetail;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the tests: fresh replacements, accounts made as a finished sign-up leaves them, reads. */
public final class TestSupport {

    public static final String PASSWORD = "secret1";

    private TestSupport() {
    }

    /** Empties the database (re-seeded) and the accounts, and signs out. */
    public static void reset() {
        FirebaseDatabase.resetForTests();
        FirebaseAuth.reset();
        idle();
    }

    public static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Makes a verified account of the given type ("people" or "page") with its userdetail record, as a
     * finished sign-up leaves it, and leaves it signed in. Returns its uid.
     */
    public static String account(String email, String type, String firstName, String lastName) {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        auth.createUserWithEmailAndPassword(email, PASSWORD);
        FirebaseUser user = auth.getCurrentUser();
        user.updateProfile(new UserProfileChangeRequest.Builder().setDisplayName(type).build());
        user.sendEmailVerification();
        user.reload();
        UserDetail detail = new UserDetail();
        detail.setUid(user.getUid());
        detail.setEmail(email);
        detail.setFirstname(firstName);
        detail.setLastname(lastName);
        detail.setInfoType(type);
        detail.setBirthday("01/01/1990");
        detail.setGender("Female");
        detail.setProfilePic("");
        FirebaseDatabase.getInstance().getReference("userdetail").child(user.getUid()).setValue(detail);
        idle();
        return user.getUid();
    }

    /** Signs the account in (and anyone else out). */
    public static void signIn(String email) {
        FirebaseAuth.getInstance().signOut();
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, PASSWORD);
        idle();
    }

    /** The raw value at a database path, or null. */
    public static Object read(String path) {
        final Object[] value = {null};
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return value[0];
    }
}
