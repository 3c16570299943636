// Stand-in for Firebase Realtime Database's Transaction (com.google.firebase:firebase-database).
package com.google.firebase.database;

/** What a transaction handler gives back: commit this data, or abort. */
public class Transaction {

    /** Called with a copy of the current data; onComplete reports the outcome. */
    public interface Handler {
        Result doTransaction(MutableData currentData);

        void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData);
    }

    /** A handler's decision. */
    public static class Result {
        final boolean success;
        final MutableData data;

        private Result(boolean success, MutableData data) {
            this.success = success;
            this.data = data;
        }
    }

    public static Result success(MutableData resultData) {
        return new Result(true, resultData);
    }

    public static Result abort() {
        return new Result(false, null);
    }
}
