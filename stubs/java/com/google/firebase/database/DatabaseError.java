// Stand-in for Firebase Realtime Database's DatabaseError (com.google.firebase:firebase-database).
package com.google.firebase.database;

/** Why an operation failed: a code (Firebase's numbers) and a message. */
public class DatabaseError {
    public static final int MAX_RETRIES = -8;
    public static final int USER_CODE_EXCEPTION = -11;

    private final int code;
    private final String message;

    DatabaseError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
