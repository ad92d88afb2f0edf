/*
 * Stand-in for the Firebase Realtime Database (com.google.firebase:firebase-database, which no
 * registry here serves): JourneyMap only declares a field of this type and never uses it.
 */
package com.google.firebase.database;

public class FirebaseDatabase {
}
