/*
 * Stand-in for the Firebase Realtime Database (com.google.firebase:firebase-database), which is
 * not served here: one JSON-like tree in memory for the life of the process, shared by every
 * DatabaseReference. See DatabaseReference for how values are stored and events raised.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    /** Children ordered as Firebase orders keys: whole-number keys first, by value, then the rest. */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Long la = asLong(a), lb = asLong(b);
            if (la != null && lb != null) return la.compareTo(lb);
            if (la != null) return -1;
            if (lb != null) return 1;
            return a.compareTo(b);
        }
    };

    final TreeMap<String, Object> root = new TreeMap<>(KEY_ORDER);
    final ArrayList<DatabaseReference.Registration> registrations = new ArrayList<>();

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }

    static Long asLong(String key) {
        try {
            return Long.parseLong(key);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
