// Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore), which no registry here serves:
// a field path, one name or nested names (of("votes", "a")); documentId() names the document's own id.
package com.google.firebase.firestore;

public final class FieldPath {
    private static final FieldPath DOCUMENT_ID = new FieldPath("__name__");
    private final String name;
    private final String[] segments;

    private FieldPath(String name) {
        this.name = name;
        this.segments = new String[]{name};
    }

    private FieldPath(String[] segments) {
        this.name = String.join(".", segments);
        this.segments = segments;
    }

    public static FieldPath documentId() {
        return DOCUMENT_ID;
    }

    public static FieldPath of(String... fieldNames) {
        return new FieldPath(fieldNames.clone());
    }

    String getName() {
        return name;
    }

    String[] getSegments() {
        return segments;
    }
}
