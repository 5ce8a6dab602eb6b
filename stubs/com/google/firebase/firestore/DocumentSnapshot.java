// Stand-in for com.google.firebase.firestore.DocumentSnapshot (Firebase SDK, not served here).
package com.google.firebase.firestore;

import java.util.LinkedHashMap;
import java.util.Map;

public class DocumentSnapshot {
    private final String id;
    private final Map<String, Object> data;

    DocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data == null ? null : new LinkedHashMap<>(data);
    }

    public String getId() {
        return id;
    }

    /** The document's fields, or null when the document has none. */
    public Map<String, Object> getData() {
        return data;
    }
}
