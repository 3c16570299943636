// Stand-in for Firebase Realtime Database's MutableData (com.google.firebase:firebase-database):
// the copy a transaction handler reads and changes.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** A location in a transaction's private copy of the data. */
public class MutableData {
    /** The copy's root, shared by all MutableData of one transaction attempt. */
    private final Object[] holder;
    private final String rootKey;
    private final List<String> path;

    MutableData(String rootKey, Object value) {
        this(new Object[] {value}, rootKey, new ArrayList<>());
    }

    private MutableData(Object[] holder, String rootKey, List<String> path) {
        this.holder = holder;
        this.rootKey = rootKey;
        this.path = path;
    }

    Object node() {
        return FirebaseDatabase.get(holder[0], path);
    }

    public String getKey() {
        return path.isEmpty() ? rootKey : path.get(path.size() - 1);
    }

    public Object getValue() {
        return FirebaseDatabase.toPlain(node());
    }

    public <T> T getValue(Class<T> type) {
        return FirebaseDatabase.convert(node(), type);
    }

    /** Replaces the value here in the copy; null removes it. */
    public void setValue(Object value) {
        holder[0] = FirebaseDatabase.put(holder[0], path, 0, FirebaseDatabase.toTree(value));
    }

    /** The children in key order (a copy of the list, so setValue on them while iterating is safe). */
    public Iterable<MutableData> getChildren() {
        Object node = node();
        if (!(node instanceof Map)) {
            return Collections.emptyList();
        }
        List<MutableData> out = new ArrayList<>();
        for (Object key : ((Map<?, ?>) node).keySet()) {
            out.add(new MutableData(holder, rootKey,
                    FirebaseDatabase.append(path, Collections.singletonList((String) key))));
        }
        return out;
    }

    @Override
    public String toString() {
        return "MutableData { key = " + getKey() + ", value = " + node() + " }";
    }
}
