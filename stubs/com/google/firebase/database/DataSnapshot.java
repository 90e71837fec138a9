// Stand-in for the Firebase Realtime Database (not served here): one node of the JSON tree.
package com.google.firebase.database;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DataSnapshot {
    private final Object node;

    DataSnapshot(Object node) {
        this.node = node == JSONObject.NULL ? null : node;
    }

    public DataSnapshot child(String key) {
        return new DataSnapshot(node instanceof JSONObject ? ((JSONObject) node).opt(key) : null);
    }

    /** A leaf's value, a map for an inner node, or null where the node is absent. */
    public Object getValue() {
        // JSON whole numbers may come back as Integer here, whereas Firebase gives Long.
        if (!(node instanceof JSONObject)) return node;
        Map<String, Object> map = new HashMap<>();
        for (Iterator<String> keys = ((JSONObject) node).keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, child(key).getValue());
        }
        return map;
    }
}
