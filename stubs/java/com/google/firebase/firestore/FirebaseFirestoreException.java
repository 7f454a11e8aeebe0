// Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore), which no registry here serves:
// the failure of a Firestore call, e.g. NOT_FOUND for an update of a document that does not exist.
package com.google.firebase.firestore;

import com.google.firebase.FirebaseException;

public class FirebaseFirestoreException extends FirebaseException {
    public FirebaseFirestoreException(String detailMessage) {
        super(detailMessage);
    }
}
