// Stand-in for Firebase Realtime Database FirebaseDatabase: one data tree kept in this process. Writes change
// it at once; child listeners and completion listeners are told on the main thread, as the real client does.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * The tree lives only in this process and is lost when it ends; no Firebase server is ever
 * contacted.
 */
public final class FirebaseDatabase {
    private static FirebaseDatabase instance;

    /** Nodes are TreeMaps (children in key order); a location with no data has no entry. */
    private TreeMap<String, Object> root = new TreeMap<>();
    private final List<Registration> childListeners = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }

    synchronized void write(final DatabaseReference ref, Object value, final DatabaseReference.CompletionListener listener) {
        Object stored = toStored(value);
        List<Object> before = new ArrayList<>();
        for (Registration r : childListeners) {
            before.add(copy(get(r.path)));
        }
        put(ref.path, stored);
        for (int i = 0; i < childListeners.size(); i++) {
            Registration r = childListeners.get(i);
            if (isPrefix(r.path, ref.path) || isPrefix(ref.path, r.path)) {
                tellChanges(r, before.get(i), copy(get(r.path)));
            }
        }
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Success is reported at once, with no error; Firebase reports the outcome
                    // once its server accepts or rejects the write.
                    listener.onComplete(null, ref);
                }
            });
        }
    }

    synchronized void addChildListener(DatabaseReference ref, ChildEventListener listener) {
        Registration r = new Registration(ref.path, listener);
        childListeners.add(r);
        tellChanges(r, null, copy(get(ref.path)));
    }

    synchronized void removeChildListener(DatabaseReference ref, ChildEventListener listener) {
        for (int i = childListeners.size() - 1; i >= 0; i--) {
            Registration r = childListeners.get(i);
            if (r.listener == listener && r.path.equals(ref.path)) {
                r.removed = true;
                childListeners.remove(i);
            }
        }
    }

    /**
     * onCancelled is never called here; Firebase may cancel a read, for example when its rules
     * deny access.
     */
    synchronized void readOnce(DatabaseReference ref, final ValueEventListener listener) {
        final DataSnapshot snapshot = new DataSnapshot(lastKey(ref.path), copy(get(ref.path)));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        });
    }

    /** Posts added, changed and removed events for the children that differ between two copies of a location. */
    private void tellChanges(final Registration r, Object before, Object after) {
        Map<String, Object> oldChildren = children(before);
        Map<String, Object> newChildren = children(after);
        // Keys sort as plain strings, so "10" precedes "2"; Firebase puts keys that parse as
        // 32-bit integers first, in numeric order, so previousChildName can differ.
        TreeSet<String> keys = new TreeSet<>(oldChildren.keySet());
        keys.addAll(newChildren.keySet());
        String previous = null;
        for (final String key : keys) {
            final Object oldValue = oldChildren.get(key);
            final Object newValue = newChildren.get(key);
            final String previousKey = previous;
            if (newValue == null) {
                post(r, new Runnable() {
                    @Override
                    public void run() {
                        r.listener.onChildRemoved(new DataSnapshot(key, oldValue));
                    }
                });
                continue;
            }
            if (oldValue == null) {
                post(r, new Runnable() {
                    @Override
                    public void run() {
                        r.listener.onChildAdded(new DataSnapshot(key, newValue), previousKey);
                    }
                });
            } else if (!Objects.equals(oldValue, newValue)) {
                post(r, new Runnable() {
                    @Override
                    public void run() {
                        r.listener.onChildChanged(new DataSnapshot(key, newValue), previousKey);
                    }
                });
            }
            previous = key;
        }
    }

    private void post(final Registration r, final Runnable event) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!r.removed) {
                    event.run();
                }
            }
        });
    }

    private Object get(List<String> path) {
        Object node = root;
        for (String key : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    private void put(List<String> path, Object value) {
        if (path.isEmpty()) {
            root = value instanceof TreeMap ? (TreeMap<String, Object>) value : new TreeMap<String, Object>();
            return;
        }
        List<TreeMap<String, Object>> parents = new ArrayList<>();
        TreeMap<String, Object> node = root;
        for (int i = 0; i < path.size() - 1; i++) {
            parents.add(node);
            Object child = node.get(path.get(i));
            if (!(child instanceof TreeMap)) {
                child = new TreeMap<String, Object>();
                node.put(path.get(i), child);
            }
            node = (TreeMap<String, Object>) child;
        }
        String last = path.get(path.size() - 1);
        if (value == null) {
            node.remove(last);
        } else {
            node.put(last, value);
        }
        // A node left without children no longer exists.
        for (int i = parents.size() - 1; i >= 0 && node.isEmpty(); i--) {
            parents.get(i).remove(path.get(i));
            node = parents.get(i);
        }
    }

    /** Converts a value given to setValue into the tree's form; empty maps and nulls mean "no data". */
    private static Object toStored(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Map) {
            TreeMap<String, Object> node = new TreeMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object child = toStored(entry.getValue());
                if (child != null) {
                    node.put(String.valueOf(entry.getKey()), child);
                }
            }
            return node.isEmpty() ? null : node;
        }
        // A list becomes a map keyed by index, as in Firebase, but reads back as a Map, where
        // Firebase gives a List for index-like keys.
        if (value instanceof List) {
            TreeMap<String, Object> node = new TreeMap<>();
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                Object child = toStored(list.get(i));
                if (child != null) {
                    node.put(String.valueOf(i), child);
                }
            }
            return node.isEmpty() ? null : node;
        }
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        // A whole double such as 2.0 reads back as a Double here; Firebase gives a Long.
        if (value instanceof Float || value instanceof Double) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Character) {
            return value.toString();
        }
        throw new IllegalArgumentException("Cannot store a value of " + value.getClass().getName());
    }

    private static Object copy(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        TreeMap<String, Object> copy = new TreeMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
            copy.put((String) entry.getKey(), copy(entry.getValue()));
        }
        return copy;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> children(Object node) {
        return node instanceof Map ? (Map<String, Object>) node : Collections.<String, Object>emptyMap();
    }

    private static boolean isPrefix(List<String> prefix, List<String> path) {
        return prefix.size() <= path.size() && path.subList(0, prefix.size()).equals(prefix);
    }

    private static String lastKey(List<String> path) {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    private static final class Registration {
        final List<String> path;
        final ChildEventListener listener;
        volatile boolean removed;

        Registration(List<String> path, ChildEventListener listener) {
            this.path = path;
            this.listener = listener;
        }
    }
}
