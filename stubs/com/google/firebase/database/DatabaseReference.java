/*
 * Stand-in for the Firebase Realtime Database's DatabaseReference (see FirebaseDatabase): JourneyMap
 * only declares a field of this type and never uses it.
 */
package com.google.firebase.database;

public class DatabaseReference {
}
