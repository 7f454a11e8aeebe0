// Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore), which no registry here serves:
// a reference to a collection, by its path.
package com.google.firebase.firestore;

public class CollectionReference {
    private final String path;

    CollectionReference(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public Query whereEqualTo(FieldPath field, Object value) {
        return new Query(path, field, value);
    }
}
