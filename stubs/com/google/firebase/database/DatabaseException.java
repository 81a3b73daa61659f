// Replacement for the Firebase Realtime Database (a server, not served by the registry): the
// exception for invalid keys, failed conversions and errors.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    public DatabaseException(String message) {
        super(message);
    }

    public DatabaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
