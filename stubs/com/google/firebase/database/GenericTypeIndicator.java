// Replacement for the Firebase Realtime Database (a server, not served by the registry).
package com.google.firebase.database;

/** Subclass it anonymously with the wanted type: new GenericTypeIndicator&lt;Map&lt;String, Object&gt;&gt;() {}. */
public abstract class GenericTypeIndicator<T> {
}
