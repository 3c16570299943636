// Stand-in for Firebase Realtime Database's DatabaseReference (com.google.firebase:firebase-database):
// a path into the in-memory tree of a FirebaseDatabase stand-in.
package com.google.firebase.database;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** A location in a database; writes apply at once, listeners hear about them on the main looper. */
public class DatabaseReference {
    private static long lastPushTime;
    private static int pushCount;

    final FirebaseDatabase db;
    final List<String> path;

    DatabaseReference(FirebaseDatabase db, List<String> path) {
        this.db = db;
        this.path = path;
    }

    /** The reference at a relative path ("a/b" or "/a/b"). */
    public DatabaseReference child(String pathString) {
        return new DatabaseReference(db, FirebaseDatabase.append(path, FirebaseDatabase.segments(pathString)));
    }

    /** A child with a new unique key; keys sort in the order they were made. */
    public DatabaseReference push() {
        String key;
        synchronized (DatabaseReference.class) {
            long now = System.currentTimeMillis();
            if (now > lastPushTime) {
                lastPushTime = now;
                pushCount = 0;
            } else {
                pushCount++;
            }
            key = String.format(Locale.ROOT, "-%013d%06d", lastPushTime, pushCount);
        }
        return child(key);
    }

    /** The last path segment, null at the root. */
    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /** Replaces the value here (POJOs through their public fields and getters); null removes it. */
    public void setValue(Object value) {
        db.write(path, FirebaseDatabase.toTree(value));
    }

    public void removeValue() {
        db.write(path, null);
    }

    /** Writes each entry at its relative path in one step; a null value removes that child. */
    public void updateChildren(Map<String, Object> update) {
        Map<List<String>, Object> changes = new HashMap<>();
        for (Map.Entry<String, Object> e : update.entrySet()) {
            changes.put(FirebaseDatabase.append(path, FirebaseDatabase.segments(e.getKey())),
                    FirebaseDatabase.toTree(e.getValue()));
        }
        db.write(changes);
    }

    /** Hears the current value now and every change after, until removed. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        db.addListener(this, listener, false);
        return listener;
    }

    /** Hears the current value once. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        db.addListener(this, listener, true);
    }

    /** Stops the listener at this location; events already posted for it are dropped. */
    public void removeEventListener(ValueEventListener listener) {
        db.removeListener(this, listener);
    }

    /** Runs handler.doTransaction on this thread; onComplete comes on the main looper. */
    public void runTransaction(Transaction.Handler handler) {
        db.runTransaction(this, handler);
    }
}
