// Stand-in for the Firebase Realtime Database (not served here): reads the node at its path from
// the JSON file that FirebaseDatabase.FILE_PROPERTY names, and reports it on the main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class DatabaseReference {
    private final String path;

    DatabaseReference(String path) {
        this.path = path;
    }

    /**
     * The file is read and reported once; the real database keeps the listener and calls it again
     * on every change until removed.
     */
    public ValueEventListener addValueEventListener(final ValueEventListener listener) {
        Object node;
        DatabaseError error = null;
        try {
            String file = System.getProperty(FirebaseDatabase.FILE_PROPERTY);
            if (file == null) throw new IllegalStateException("no database file set in " + FirebaseDatabase.FILE_PROPERTY);
            node = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
            for (String key : path.split("/")) {
                if (key.isEmpty()) continue;
                node = node instanceof JSONObject ? ((JSONObject) node).opt(key) : null;
            }
        } catch (Exception e) {
            node = null;
            error = new DatabaseError(e.getMessage());
        }
        final DataSnapshot snapshot = new DataSnapshot(node);
        final DatabaseError failure = error;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (failure != null) listener.onCancelled(failure);
                else listener.onDataChange(snapshot);
            }
        });
        return listener;
    }
}
