// Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore), which no registry here serves:
// an equality query over one collection, optionally ordered by a field; get() answers from the documents
// held for that collection in this process (none unless something stored them, e.g. DocumentReference.set).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Query {
    static final Map<String, List<QueryDocumentSnapshot>> DOCUMENTS = new HashMap<>();

    public enum Direction { ASCENDING, DESCENDING }

    private final String path;
    private final FieldPath field;
    private final Object value;
    private String orderField;
    private Direction direction = Direction.ASCENDING;

    Query(String path, FieldPath field, Object value) {
        this.path = path;
        this.field = field;
        this.value = value;
    }

    public Query orderBy(String field, Direction direction) {
        Query query = new Query(path, this.field, value);
        query.orderField = field;
        query.direction = direction;
        return query;
    }

    @SuppressWarnings("unchecked")
    public Task<QuerySnapshot> get() {
        List<QueryDocumentSnapshot> matches = new ArrayList<>();
        synchronized (DOCUMENTS) {
            List<QueryDocumentSnapshot> all = DOCUMENTS.get(path);
            if (all != null) {
                for (QueryDocumentSnapshot document : all) {
                    Object actual = field == FieldPath.documentId() ? document.getId() : document.getData().get(field.getName());
                    if (value == null ? actual == null : value.equals(actual)) matches.add(document);
                }
            }
        }
        if (orderField != null) {
            // as Firestore does, documents without the ordering field are left out
            matches.removeIf(document -> !(document.getData().get(orderField) instanceof Comparable));
            matches.sort((a, b) -> ((Comparable<Object>) a.getData().get(orderField)).compareTo(b.getData().get(orderField)));
            if (direction == Direction.DESCENDING) Collections.reverse(matches);
        }
        return Tasks.forResult(new QuerySnapshot(matches));
    }
}
