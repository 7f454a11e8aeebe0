// Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore), which no registry here serves:
// a reference to one document of a collection held in this process: read it, write it whole (set), change
// fields of an existing one (update), and reach its sub-collections.
// set with SetOptions.merge() keeps the fields it does not name.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DocumentReference {
    private final String collectionPath;
    private final String id;

    DocumentReference(String collectionPath, String id) {
        this.collectionPath = collectionPath;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getPath() {
        return collectionPath + "/" + id;
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(getPath() + "/" + path);
    }

    private QueryDocumentSnapshot find() {
        synchronized (Query.DOCUMENTS) {
            List<QueryDocumentSnapshot> all = Query.DOCUMENTS.get(collectionPath);
            if (all != null) {
                for (QueryDocumentSnapshot document : all) {
                    if (document.getId().equals(id)) return document;
                }
            }
            return null;
        }
    }

    public Task<DocumentSnapshot> get() {
        QueryDocumentSnapshot document = find();
        return Tasks.forResult(new DocumentSnapshot(id, document == null ? null : new HashMap<>(document.getData())));
    }

    public Task<Void> set(Map<String, Object> data) {
        synchronized (Query.DOCUMENTS) {
            List<QueryDocumentSnapshot> all = Query.DOCUMENTS.get(collectionPath);
            if (all == null) {
                all = new ArrayList<>();
                Query.DOCUMENTS.put(collectionPath, all);
            }
            all.remove(find());
            all.add(new QueryDocumentSnapshot(id, new HashMap<>(data)));
        }
        return Tasks.forResult(null);
    }

    public Task<Void> set(Map<String, Object> data, SetOptions options) {
        QueryDocumentSnapshot document = find();
        Map<String, Object> merged = new HashMap<>();
        if (document != null && options.merge) merged.putAll(document.getData());
        merged.putAll(data);
        return set(merged);
    }

    /** A nested field, as Transaction.update writes it; fails as update does on a missing document. */
    @SuppressWarnings("unchecked")
    void update(FieldPath field, Object value) throws FirebaseFirestoreException {
        synchronized (Query.DOCUMENTS) {
            QueryDocumentSnapshot document = find();
            if (document == null) throw new FirebaseFirestoreException("NOT_FOUND: no document " + getPath());
            Map<String, Object> map = document.getData();
            String[] names = field.getSegments();
            for (int i = 0; i < names.length - 1; i++) {
                if (!(map.get(names[i]) instanceof Map)) map.put(names[i], new HashMap<String, Object>());
                map = (Map<String, Object>) map.get(names[i]);
            }
            map.put(names[names.length - 1], value);
        }
    }

    /** As Firestore does, an update of a document that does not exist fails (NOT_FOUND). */
    public Task<Void> update(String field, Object value) {
        synchronized (Query.DOCUMENTS) {
            QueryDocumentSnapshot document = find();
            if (document == null) {
                return Tasks.forException(new IllegalStateException("NOT_FOUND: no document " + getPath()));
            }
            document.getData().put(field, value);
        }
        return Tasks.forResult(null);
    }
}
