// Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore), which no registry here serves:
// the reads and writes of one FirebaseFirestore.runTransaction, made on the documents held in this process.
package com.google.firebase.firestore;

public class Transaction {
    Transaction() {
    }

    public interface Function<TResult> {
        TResult apply(Transaction transaction) throws FirebaseFirestoreException;
    }

    public DocumentSnapshot get(DocumentReference documentRef) throws FirebaseFirestoreException {
        return documentRef.get().getResult();
    }

    public Transaction update(DocumentReference documentRef, FieldPath field, Object value, Object... moreFieldsAndValues) throws FirebaseFirestoreException {
        documentRef.update(field, value);
        for (int i = 0; i + 1 < moreFieldsAndValues.length; i += 2) {
            documentRef.update((FieldPath) moreFieldsAndValues[i], moreFieldsAndValues[i + 1]);
        }
        return this;
    }
}
