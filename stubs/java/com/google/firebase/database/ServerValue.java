// Stand-in for Firebase Realtime Database's ServerValue (com.google.firebase:firebase-database).
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

/** Placeholders the database fills in when the write is applied. */
public class ServerValue {
    /** Becomes System.currentTimeMillis() when written. */
    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");

    private ServerValue() {
    }
}
