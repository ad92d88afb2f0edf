/*
 * Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore, which no registry here
 * serves): a small in-memory document store with only the members JourneyMap calls. Documents are
 * kept as gson JSON by path ("collection/id"). A path not yet written is read from the class path
 * resource "/<path>.json", which is how the journey definition JourneyDefs/EssentialErrand is
 * served.
 */
package com.google.firebase.firestore;

import com.google.gson.Gson;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;
    final Gson gson = new Gson();
    private final Map<String, String> documents = new HashMap<>();

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    synchronized void write(String path, Object data) {
        documents.put(path, gson.toJson(data));
    }

    synchronized String read(String path) {
        if (!documents.containsKey(path)) {
            try (InputStream in = FirebaseFirestore.class.getResourceAsStream("/" + path + ".json")) {
                if (in != null) {
                    documents.put(path, new String(in.readAllBytes(), StandardCharsets.UTF_8));
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return documents.get(path);
    }
}
