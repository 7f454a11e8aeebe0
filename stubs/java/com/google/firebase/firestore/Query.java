// Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore), which no registry here serves:
// an equality query over one collection; get() answers from the documents held for that collection
// in this process (none unless something stored them).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Query {
    static final Map<String, List<QueryDocumentSnapshot>> DOCUMENTS = new HashMap<>();

    private final String path;
    private final FieldPath field;
    private final Object value;

    Query(String path, FieldPath field, Object value) {
        this.path = path;
        this.field = field;
        this.value = value;
    }

    public Task<QuerySnapshot> get() {
        List<QueryDocumentSnapshot> matches = new ArrayList<>();
        List<QueryDocumentSnapshot> all = DOCUMENTS.get(path);
        if (all != null) {
            for (QueryDocumentSnapshot document : all) {
                Object actual = field == FieldPath.documentId() ? document.getId() : document.getData().get(field.getName());
                if (value == null ? actual == null : value.equals(actual)) matches.add(document);
            }
        }
        return Tasks.forResult(new QuerySnapshot(matches));
    }
}
