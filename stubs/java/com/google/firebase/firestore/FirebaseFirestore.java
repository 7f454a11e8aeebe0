// Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore), which no registry here serves:
// the entry point that hands out collection references by path and keeps the client settings.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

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

    /** Runs the function once, at once; its writes apply as it makes them (no other client here to race). */
    public <TResult> Task<TResult> runTransaction(Transaction.Function<TResult> updateFunction) {
        try {
            return Tasks.forResult(updateFunction.apply(new Transaction()));
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }
}
