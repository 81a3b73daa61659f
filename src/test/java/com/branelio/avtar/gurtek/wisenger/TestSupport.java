package com.branelio.avtar.gurtek.wisenger;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.branelio.avtar.gurtek.wisenger.firebasemodels.UserDetail;
import com.branelio.avtar.gurtek.wisenger.fragments.search.DateSearchFragment;
import com.branelio.avtar.gurtek.wisenger.fragments.search.ProfeestionalSearchFragment;
import com.branelio.avtar.gurtek.wisenger.pref.FcmPref;
import com.branelio.avtar.gurtek.wisenger.pref.PrivacySettingsPref;
import com.branelio.avtar.gurtek.wisenger.utils.LocationHelper;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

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
        freshDevice();
        idle();
    }

    /**
     * Starts the app's process-wide state over as on another device: the LocationHelper, FcmPref and
     * PrivacySettingsPref singletons (which keep the first caller's context), their preference files and
     * the search screens' static settings.
     */
    public static void freshDevice() {
        for (Class<?> c : new Class<?>[]{LocationHelper.class, FcmPref.class, PrivacySettingsPref.class}) {
            try {
                Field instance = c.getDeclaredField("mInstance");
                instance.setAccessible(true);
                instance.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        for (String prefs : new String[]{"fcmTokenPref", "privacyPref"}) {
            RuntimeEnvironment.getApplication().getSharedPreferences(prefs, 0).edit().clear().commit();
        }
        DateSearchFragment.mySettingmodel = null;
        ProfeestionalSearchFragment.mySettingModel = null;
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

    /** A content provider standing in for a device's data in tests: subclasses answer query (or call). */
    public abstract static class ReadOnlyProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
