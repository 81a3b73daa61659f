// Replacement for the Firebase Realtime Database (a server, not served by the registry): entry
// point to the one in-memory tree of the process, seeded from firebase-seed.json.
package com.google.firebase.database;

import java.util.Collections;

public class FirebaseDatabase {
    private static final FirebaseDatabase sInstance = new FirebaseDatabase();

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return sInstance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(Collections.<String>emptyList());
    }

    /** path is slash separated; a leading slash is allowed. */
    public DatabaseReference getReference(String path) {
        return new DatabaseReference(Values.split(path));
    }

    /** Nothing to persist: the tree lives as long as the process. */
    public void setPersistenceEnabled(boolean enabled) {
    }

    /** For tests: drops all data and listeners (pending value and child events are not delivered; completions still are), then loads the seed again. */
    public static void resetForTests() {
        Store.reset();
    }
}
