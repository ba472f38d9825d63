/*
 * Stand-in for Firebase Realtime Database's DatabaseError (firebase-database is not on Maven
 * Central): why a read failed.
 */
package com.google.firebase.database;

public class DatabaseError {

    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }
}
