// Replacement for the Firebase Realtime Database (a server, not served by the registry).
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public class ServerValue {
    /** Replaced by System.currentTimeMillis() (a Long) when written. */
    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");
}
