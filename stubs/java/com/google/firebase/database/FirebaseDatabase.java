// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database), whose server is not
// served here: each database URL is one in-memory tree shared by the whole process (it plays the server).
package com.google.firebase.database;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * One database: a tree of plain values (sorted maps of String keys, String, Long, Double, Boolean) that is
 * never changed in place; every write builds a new root, so snapshots can keep old subtrees.
 */
public class FirebaseDatabase {
    private static final String TAG = "FirebaseDatabase";
    private static final Map<String, FirebaseDatabase> INSTANCES = new HashMap<>();
    private static final int MAX_TRANSACTION_RETRIES = 25;

    static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false)
            .setSerializationInclusion(JsonInclude.Include.NON_NULL);

    private final Object lock = new Object();
    private final List<Registration> registrations = new ArrayList<>();
    private Object root;

    private FirebaseDatabase() {
    }

    /** The app's default database. */
    public static FirebaseDatabase getInstance() {
        return getInstance("default");
    }

    /** One tree per URL (a trailing slash does not make another database). */
    public static FirebaseDatabase getInstance(String url) {
        String key = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
        synchronized (INSTANCES) {
            return INSTANCES.computeIfAbsent(key, k -> new FirebaseDatabase());
        }
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<>());
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    // ---- tree operations (package-private, used by the other classes here) ----

    Object read(List<String> path) {
        synchronized (lock) {
            return get(root, path);
        }
    }

    /** Writes each (path, plain value) pair at once; null removes. Listeners whose value changed are told. */
    void write(Map<List<String>, Object> changes) {
        synchronized (lock) {
            Object old = root;
            for (Map.Entry<List<String>, Object> e : changes.entrySet()) {
                root = put(root, e.getKey(), 0, e.getValue());
            }
            notifyChanged(old);
        }
    }

    void write(List<String> path, Object value) {
        Map<List<String>, Object> one = new HashMap<>();
        one.put(path, value);
        write(one);
    }

    /**
     * The first event carries the value as it is now, unless a write reaches the location before that
     * event is delivered: then, as with the real client (a listener hears nothing until its data is
     * complete, and a local write makes it so), the first event is the written value.
     */
    void addListener(DatabaseReference ref, ValueEventListener listener, boolean once) {
        Registration r = new Registration(ref, listener, once);
        synchronized (lock) {
            registrations.add(r);
            r.initial = new Object();
            post(r, get(root, ref.path), r.initial);
        }
    }

    void removeListener(DatabaseReference ref, ValueEventListener listener) {
        synchronized (lock) {
            for (Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
                Registration r = it.next();
                if (r.listener == listener && r.ref.path.equals(ref.path)) {
                    r.active = false;
                    it.remove();
                }
            }
        }
    }

    /**
     * Runs the handler on a mutable copy of the value at ref. A result equal to its input writes nothing;
     * otherwise it is written only if the stored value is still the input (as the server checks), else the
     * handler runs again on the fresh value.
     */
    void runTransaction(DatabaseReference ref, Transaction.Handler handler) {
        DatabaseError error = null;
        boolean committed = false;
        for (int attempt = 1; ; attempt++) {
            Object input = read(ref.path);
            MutableData data = new MutableData(ref.getKey(), input);
            Transaction.Result result;
            try {
                result = handler.doTransaction(data);
            } catch (RuntimeException e) {
                Log.e(TAG, "doTransaction threw", e);
                error = new DatabaseError(DatabaseError.USER_CODE_EXCEPTION, "User code called from the Firebase"
                        + " Database runloop threw an exception: " + e);
                break;
            }
            if (result == null || !result.success) {
                break;
            }
            Object output = result.data.node();
            if (Objects.equals(input, output)) {
                committed = true;
                break;
            }
            synchronized (lock) {
                if (Objects.equals(get(root, ref.path), input)) {
                    write(ref.path, output);
                    committed = true;
                    break;
                }
            }
            if (attempt == MAX_TRANSACTION_RETRIES) {
                error = new DatabaseError(DatabaseError.MAX_RETRIES, "The transaction had too many retries");
                break;
            }
        }
        final DatabaseError e = error;
        final boolean c = committed;
        final DataSnapshot snapshot = new DataSnapshot(ref, read(ref.path));
        new Handler(Looper.getMainLooper()).post(() -> handler.onComplete(e, c, snapshot));
    }

    /** Tells, in registration order, each listener of this process whose value differs from old's. */
    private void notifyChanged(Object oldRoot) {
        Application app = currentApplication();
        for (Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
            Registration r = it.next();
            if (r.app != app) {
                // Registered by an earlier run of the app: that process is gone.
                r.active = false;
                it.remove();
                continue;
            }
            Object now = get(root, r.ref.path);
            if (!Objects.equals(get(oldRoot, r.ref.path), now)) {
                r.initial = null;
                post(r, now, null);
            }
        }
    }

    /** Delivers value on the main looper unless the listener was removed or, for a first event, superseded. */
    private void post(Registration r, Object value, Object initial) {
        DataSnapshot snapshot = new DataSnapshot(r.ref, value);
        new Handler(Looper.getMainLooper()).post(() -> {
            synchronized (lock) {
                if (!r.active || (initial != null && r.initial != initial)) {
                    return;
                }
                r.initial = null;
                if (r.once) {
                    r.active = false;
                    registrations.remove(r);
                }
            }
            r.listener.onDataChange(snapshot);
        });
    }

    // ---- plain-tree helpers ----

    static List<String> segments(String path) {
        List<String> out = new ArrayList<>();
        for (String s : path.split("/")) {
            if (!s.isEmpty()) {
                out.add(s);
            }
        }
        return out;
    }

    static List<String> append(List<String> path, List<String> more) {
        List<String> out = new ArrayList<>(path);
        out.addAll(more);
        return out;
    }

    @SuppressWarnings("unchecked")
    static Object get(Object node, List<String> path) {
        for (String key : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<String, Object>) node).get(key);
        }
        return node;
    }

    /** A copy of node with value at path from index i; empty maps vanish (null). */
    @SuppressWarnings("unchecked")
    static Object put(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) {
            return value;
        }
        TreeMap<String, Object> map = node instanceof Map ? new TreeMap<>((Map<String, Object>) node) : new TreeMap<>();
        Object child = put(map.get(path.get(i)), path, i + 1, value);
        if (child == null) {
            map.remove(path.get(i));
        } else {
            map.put(path.get(i), child);
        }
        return map.isEmpty() ? null : map;
    }

    /** Any value (POJO through Jackson, map, number...) as a plain tree; TIMESTAMP becomes now. */
    static Object toTree(Object value) {
        return value == null ? null : fromNode(MAPPER.valueToTree(value));
    }

    private static Object fromNode(JsonNode n) {
        if (n.isObject()) {
            JsonNode sv = n.get(".sv");
            if (n.size() == 1 && sv != null && "timestamp".equals(sv.asText())) {
                return System.currentTimeMillis();
            }
            TreeMap<String, Object> map = new TreeMap<>();
            n.fields().forEachRemaining(e -> {
                Object child = fromNode(e.getValue());
                if (child != null) {
                    map.put(e.getKey(), child);
                }
            });
            return map.isEmpty() ? null : map;
        }
        if (n.isNull() || n.isMissingNode()) {
            return null;
        }
        if (n.isBoolean()) {
            return n.booleanValue();
        }
        if (n.isIntegralNumber()) {
            return n.longValue();
        }
        return n.isNumber() ? (Object) n.doubleValue() : n.asText();
    }

    /** A fresh copy for callers: HashMap for maps. */
    @SuppressWarnings("unchecked")
    static Object toPlain(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<String, Object> out = new HashMap<>();
        ((Map<String, Object>) node).forEach((k, v) -> out.put(k, toPlain(v)));
        return out;
    }

    static <T> T convert(Object node, Class<T> type) {
        return node == null ? null : MAPPER.convertValue(toPlain(node), type);
    }

    /** The running app, also for the Remote Config stand-in; null outside one. */
    public static Application currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    /** A listener at a reference, kept with the app run that registered it. */
    private static final class Registration {
        final DatabaseReference ref;
        final ValueEventListener listener;
        final boolean once;
        final Application app = currentApplication();
        boolean active = true;
        /** The token of the first event while it is still to be delivered. */
        Object initial;

        Registration(DatabaseReference ref, ValueEventListener listener, boolean once) {
            this.ref = ref;
            this.listener = listener;
            this.once = once;
        }
    }
}
