// Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore), which no registry here serves:
// a field path; documentId() names the document's own id.
package com.google.firebase.firestore;

public final class FieldPath {
    private static final FieldPath DOCUMENT_ID = new FieldPath("__name__");
    private final String name;

    private FieldPath(String name) {
        this.name = name;
    }

    public static FieldPath documentId() {
        return DOCUMENT_ID;
    }

    static FieldPath of(String name) {
        return new FieldPath(name);
    }

    String getName() {
        return name;
    }
}
