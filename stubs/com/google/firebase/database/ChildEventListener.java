// Replacement for the Firebase Realtime Database (a server, not served by the registry).
package com.google.firebase.database;

/** previousChildName is the key of the child just before this one in the query's order, or null. */
public interface ChildEventListener {
    void onChildAdded(DataSnapshot snapshot, String previousChildName);

    void onChildChanged(DataSnapshot snapshot, String previousChildName);

    void onChildRemoved(DataSnapshot snapshot);

    void onChildMoved(DataSnapshot snapshot, String previousChildName);

    void onCancelled(DatabaseError error);
}
