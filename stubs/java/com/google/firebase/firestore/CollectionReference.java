// Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore), which no registry here serves:
// a reference to a collection, by its path; its documents and equality queries.
package com.google.firebase.firestore;

public class CollectionReference {
    private final String path;

    CollectionReference(String path) {
        this.path = path;
    }

    public FirebaseFirestore getFirestore() {
        return FirebaseFirestore.getInstance();
    }

    public String getPath() {
        return path;
    }

    public Query whereEqualTo(FieldPath field, Object value) {
        return new Query(path, field, value);
    }

    public Query whereEqualTo(String field, Object value) {
        return new Query(path, FieldPath.of(field), value);
    }

    public DocumentReference document(String id) {
        return new DocumentReference(path, id);
    }
}
