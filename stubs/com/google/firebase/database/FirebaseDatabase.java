// Stand-in for the Firebase Realtime Database (not served here): the tree is read from a local JSON
// file named by the system property "firebase.database.file"; no server is reached.
package com.google.firebase.database;

public class FirebaseDatabase {
    public static final String FILE_PROPERTY = "firebase.database.file";

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    public static FirebaseDatabase getInstance() {
        // Needs no FirebaseApp, unlike Firebase.
        return INSTANCE;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(path);
    }
}
