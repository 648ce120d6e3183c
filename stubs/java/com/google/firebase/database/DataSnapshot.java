/*
 * Stand-in for a Firebase Realtime Database snapshot (see FirebaseDatabase in this folder).
 * getValue gives what Firebase gives: maps as HashMap, children keyed 0..n as ArrayList, whole
 * numbers as Long, other numbers as Double, strings and booleans.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DataSnapshot {
    private final Object node;

    DataSnapshot(Object node) {
        this.node = node;
    }

    public Object getValue() {
        return toValue(node);
    }

    public long getChildrenCount() {
        return node instanceof TreeMap ? ((TreeMap<?, ?>) node).size() : 0;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (node instanceof TreeMap) {
            for (Object child : ((TreeMap<String, Object>) node).values()) {
                children.add(new DataSnapshot(child));
            }
        }
        return children;
    }

    private static Object toValue(Object node) {
        if (!(node instanceof TreeMap)) {
            return node;
        }
        TreeMap<String, Object> map = (TreeMap<String, Object>) node;
        // As Firebase does, children keyed by whole numbers from 0 become a list when more than
        // half of the indexes up to the largest are present.
        long max = -1;
        for (String k : map.keySet()) {
            Long index = FirebaseDatabase.asLong(k);
            if (index == null || index < 0 || !String.valueOf(index).equals(k)) {
                max = -2;
                break;
            }
            max = Math.max(max, index);
        }
        if (max >= 0 && map.size() * 2 > max + 1) {
            ArrayList<Object> list = new ArrayList<>();
            for (long i = 0; i <= max; i++) list.add(toValue(map.get(String.valueOf(i))));
            return list;
        }
        HashMap<String, Object> result = new HashMap<>();
        for (Map.Entry<String, Object> e : map.entrySet()) result.put(e.getKey(), toValue(e.getValue()));
        return result;
    }
}
