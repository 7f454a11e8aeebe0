// Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore), which no registry here serves:
// one document's id and fields (no fields when the document does not exist).
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {
    private final String id;
    private final Map<String, Object> data;

    public DocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data;
    }

    public String getId() {
        return id;
    }

    public Map<String, Object> getData() {
        return data;
    }

    public boolean exists() {
        return data != null;
    }

    public Object get(String field) {
        return data == null ? null : data.get(field);
    }

    /** A nested field: of("votes", "a") reads key "a" of the map held under "votes". */
    public Object get(FieldPath field) {
        Object value = data;
        for (String name : field.getSegments()) {
            if (!(value instanceof Map)) return null;
            value = ((Map<?, ?>) value).get(name);
        }
        return value;
    }

    public String getString(String field) {
        Object value = get(field);
        return value == null ? null : (String) value;
    }
}
