/*
 * Stand-in for Cloud Firestore's DocumentSnapshot (see FirebaseFirestore): a document as it was
 * read, mapped to a class through gson.
 */
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {
    private final FirebaseFirestore store;
    private final String id;
    private final String json;

    DocumentSnapshot(FirebaseFirestore store, String id, String json) {
        this.store = store;
        this.id = id;
        this.json = json;
    }

    public String getId() {
        return id;
    }

    public boolean exists() {
        return json != null;
    }

    public Map<String, Object> getData() {
        return store.gson.fromJson(json, Map.class);
    }

    public <T> T toObject(Class<T> valueType) {
        return store.gson.fromJson(json, valueType);
    }
}
