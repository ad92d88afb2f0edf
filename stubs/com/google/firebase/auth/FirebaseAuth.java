/*
 * Stand-in for Firebase Authentication (com.google.firebase:firebase-auth, which no registry here
 * serves): a plain sign-in stand-in with no sign-in screen. A user is always signed in, under an
 * ID made when the app first asks.
 */
package com.google.firebase.auth;

import java.util.UUID;

public class FirebaseAuth {
    private static FirebaseAuth instance;
    private final FirebaseUser currentUser = new FirebaseUser(UUID.randomUUID().toString());

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }
}
