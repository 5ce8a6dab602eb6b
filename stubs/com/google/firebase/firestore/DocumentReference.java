// Stand-in for com.google.firebase.firestore.DocumentReference (Firebase SDK, not served here).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.LinkedHashMap;
import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore firestore;
    private final String collectionPath;
    private final String id;

    DocumentReference(FirebaseFirestore firestore, String collectionPath, String id) {
        this.firestore = firestore;
        this.collectionPath = collectionPath;
        this.id = id;
    }

    /** Writes the map's fields; with SetOptions.merge() fields the map leaves out are kept. */
    public Task<Void> set(Object data, SetOptions options) {
        // Unlike Firestore, which also maps plain Java objects, this stub fails any data that is
        // not a Map.
        if (!(data instanceof Map)) {
            return Tasks.forException(new IllegalArgumentException("Only a Map of fields can be stored"));
        }
        synchronized (firestore) {
            Map<String, Map<String, Object>> documents = firestore.documents(collectionPath);
            Map<String, Object> fields = new LinkedHashMap<>();
            // Merge keeps only top-level fields here; Firestore also merges nested maps.
            if (options != null && options.merge && documents.containsKey(id)) {
                fields.putAll(documents.get(id));
            }
            for (Map.Entry<?, ?> e : ((Map<?, ?>) data).entrySet()) {
                fields.put(String.valueOf(e.getKey()), e.getValue());
            }
            documents.put(id, fields);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> delete() {
        synchronized (firestore) {
            firestore.documents(collectionPath).remove(id);
        }
        return Tasks.forResult(null);
    }
}
