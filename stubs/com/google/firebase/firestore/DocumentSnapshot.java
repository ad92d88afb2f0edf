/*
 * Stand-in for Cloud Firestore's DocumentSnapshot (see FirebaseFirestore): a document as it was
 * read, mapped to a class through gson.
 */
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {
    private final FirebaseFirestore store;
    private final String json;

    DocumentSnapshot(FirebaseFirestore store, String json) {
        this.store = store;
        this.json = json;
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
