// Stand-in for com.google.firebase.firestore.CollectionReference (Firebase SDK, not served here).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CollectionReference {
    private final FirebaseFirestore firestore;
    private final String path;

    CollectionReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(firestore, path, documentPath);
    }

    /** Reads every document of the collection, in the order they were first written. */
    public Task<QuerySnapshot> get() {
        // Documents come in the store's map order here, while Firestore sorts a collection query
        // by document ID by default.
        List<DocumentSnapshot> documents = new ArrayList<>();
        synchronized (firestore) {
            for (Map.Entry<String, Map<String, Object>> e : firestore.documents(path).entrySet()) {
                documents.add(new DocumentSnapshot(e.getKey(), e.getValue()));
            }
        }
        return Tasks.forResult(new QuerySnapshot(documents));
    }
}
