/*
 * Stand-in for a Firebase Realtime Database location (see FirebaseDatabase in this folder).
 * setValue stores maps, lists, numbers, strings and booleans as Firebase does: lists become
 * children keyed "0", "1", ..., whole numbers are kept as Long and others as Double, and null or
 * empty values remove the location. Value listeners at a location hear every change at or below
 * it; like Firebase, events are raised on the main thread, the listeners' before the writer's
 * CompletionListener.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class DatabaseReference {

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    /** A value listener registered at a location. */
    static class Registration {
        final List<String> path;
        final ValueEventListener listener;

        Registration(List<String> path, ValueEventListener listener) {
            this.path = path;
            this.listener = listener;
        }
    }

    private final FirebaseDatabase db;
    private final List<String> path;

    DatabaseReference(FirebaseDatabase db, List<String> path) {
        this.db = db;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        for (String part : pathString.split("/")) {
            if (!part.isEmpty()) childPath.add(part);
        }
        return new DatabaseReference(db, childPath);
    }

    private String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    public void setValue(Object value, final CompletionListener listener) {
        List<Object> before = new ArrayList<>();
        for (Registration r : db.registrations) before.add(read(r.path));

        Object node = normalize(value);
        TreeMap<String, Object> parent = db.root;
        if (path.isEmpty()) {
            db.root.clear();
            if (node instanceof TreeMap) db.root.putAll((TreeMap<String, Object>) node);
        } else {
            List<TreeMap<String, Object>> parents = new ArrayList<>();
            for (String key : path.subList(0, path.size() - 1)) {
                parents.add(parent);
                Object next = parent.get(key);
                if (!(next instanceof TreeMap)) {
                    next = new TreeMap<String, Object>(FirebaseDatabase.KEY_ORDER);
                    parent.put(key, next);
                }
                parent = (TreeMap<String, Object>) next;
            }
            if (node == null) parent.remove(getKey()); else parent.put(getKey(), node);
            // Locations left without children no longer exist.
            for (int i = parents.size() - 1; i >= 0 && parent.isEmpty(); i--) {
                parents.get(i).remove(path.get(i));
                parent = parents.get(i);
            }
        }

        for (int i = 0; i < before.size(); i++) {
            Registration r = db.registrations.get(i);
            Object now = read(r.path);
            if (!Objects.equals(before.get(i), now)) raise(r, now);
        }
        final DatabaseReference self = this;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onComplete(null, self);
            }
        });
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        final DataSnapshot snapshot = new DataSnapshot(read(path));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        });
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        Registration r = new Registration(path, listener);
        db.registrations.add(r);
        raise(r, read(path));
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        for (int i = db.registrations.size() - 1; i >= 0; i--) {
            Registration r = db.registrations.get(i);
            if (r.listener == listener && r.path.equals(path)) db.registrations.remove(i);
        }
    }

    /** No child listener is ever registered here, so there is none to remove. */
    public void removeEventListener(ChildEventListener listener) {
    }

    /**
     * Posts r's value event for its location's new value; it reaches the listener only while that
     * listener is still registered.
     */
    private void raise(final Registration r, Object now) {
        final DataSnapshot snapshot = new DataSnapshot(now);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (db.registrations.contains(r)) r.listener.onDataChange(snapshot);
            }
        });
    }

    /** A deep copy of the stored node at a location, or null where there is none. */
    private Object read(List<String> at) {
        Object node = db.root.isEmpty() ? null : db.root;
        for (String key : at) {
            node = node instanceof TreeMap ? ((TreeMap<String, Object>) node).get(key) : null;
        }
        return normalize(node);
    }

    private static Object normalize(Object value) {
        if (value instanceof Map || value instanceof List) {
            TreeMap<String, Object> node = new TreeMap<>(FirebaseDatabase.KEY_ORDER);
            if (value instanceof Map) {
                for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                    Object child = normalize(e.getValue());
                    if (child != null) node.put(String.valueOf(e.getKey()), child);
                }
            } else {
                List<?> list = (List<?>) value;
                for (int i = 0; i < list.size(); i++) {
                    Object child = normalize(list.get(i));
                    if (child != null) node.put(String.valueOf(i), child);
                }
            }
            return node.isEmpty() ? null : node;
        }
        if (value instanceof Float || value instanceof Double) {
            double d = ((Number) value).doubleValue();
            return d == Math.rint(d) && !Double.isInfinite(d) ? (Object) (long) d : (Object) d;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        throw new IllegalArgumentException("Serializing values of type " + value.getClass().getName() + " is not supported here");
    }
}
