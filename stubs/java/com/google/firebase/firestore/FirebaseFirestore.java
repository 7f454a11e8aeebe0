// Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore), which no registry here serves:
// the entry point that hands out collection references by path and keeps the client settings.
package com.google.firebase.firestore;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) instance = new FirebaseFirestore();
        return instance;
    }

    private FirebaseFirestoreSettings settings = new FirebaseFirestoreSettings.Builder().build();

    public void setFirestoreSettings(FirebaseFirestoreSettings settings) {
        this.settings = settings;
    }

    public FirebaseFirestoreSettings getFirestoreSettings() {
        return settings;
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(path);
    }
}
