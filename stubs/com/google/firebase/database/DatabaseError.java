// Replacement for the Firebase Realtime Database (a server, not served by the registry): an
// error passed to listeners.
package com.google.firebase.database;

public class DatabaseError {
    public static final int UNKNOWN_ERROR = -999;

    private final int mCode;
    private final String mMessage;
    private final String mDetails;

    private DatabaseError(int code, String message, String details) {
        mCode = code;
        mMessage = message;
        mDetails = details;
    }

    /**
     * Errors made here carry UNKNOWN_ERROR and the exception's message as details, whereas
     * Firebase's fromException uses its USER_CODE_EXCEPTION code.
     */
    public static DatabaseError fromException(Throwable e) {
        return new DatabaseError(UNKNOWN_ERROR, "Exception in user code: " + e, String.valueOf(e.getMessage()));
    }

    public int getCode() {
        return mCode;
    }

    public String getMessage() {
        return mMessage;
    }

    public String getDetails() {
        return mDetails;
    }

    public DatabaseException toException() {
        return new DatabaseException("Firebase Database error: " + mMessage);
    }

    @Override
    public String toString() {
        return "DatabaseError: " + mMessage;
    }
}
