// Replacement for the Firebase Realtime Database (a server, not served by the registry):
// transaction handler and result.
package com.google.firebase.database;

public class Transaction {

    public interface Handler {
        Result doTransaction(MutableData currentData);

        void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData);
    }

    public static class Result {
        private final boolean mSuccess;
        final MutableData mData;

        Result(boolean success, MutableData data) {
            mSuccess = success;
            mData = data;
        }

        public boolean isSuccess() {
            return mSuccess;
        }
    }

    /** Commits the value of data. */
    public static Result success(MutableData data) {
        return new Result(true, data);
    }

    public static Result abort() {
        return new Result(false, null);
    }
}
