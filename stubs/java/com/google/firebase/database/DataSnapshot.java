// Stand-in for Firebase Realtime Database's DataSnapshot (com.google.firebase:firebase-database):
// an unchanging value read from the in-memory tree.
package com.google.firebase.database;

/** The value at a location when it was read. */
public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object node;

    DataSnapshot(DatabaseReference ref, Object node) {
        this.ref = ref;
        this.node = node;
    }

    /** Map, List, String, Long, Double, Boolean, or null when nothing is stored. */
    public Object getValue() {
        return FirebaseDatabase.toPlain(node);
    }

    /** The value mapped onto type (public fields and setters; unknown keys are skipped), or null. */
    public <T> T getValue(Class<T> type) {
        return FirebaseDatabase.convert(node, type);
    }

    /** The snapshot of a relative path below this one. */
    public DataSnapshot child(String path) {
        DatabaseReference childRef = ref.child(path);
        return new DataSnapshot(childRef, FirebaseDatabase.get(node, FirebaseDatabase.segments(path)));
    }
}
