/*
 * Stand-in for Cloud Firestore's CollectionReference (see FirebaseFirestore): a collection of the
 * in-memory store.
 */
package com.google.firebase.firestore;

import java.util.UUID;

public class CollectionReference {
    private final FirebaseFirestore store;
    private final String path;

    CollectionReference(FirebaseFirestore store, String path) {
        this.store = store;
        this.path = path;
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(store, path + "/" + documentPath);
    }

    /** A new document under a generated ID. */
    public DocumentReference document() {
        return document(UUID.randomUUID().toString().replace("-", ""));
    }
}
