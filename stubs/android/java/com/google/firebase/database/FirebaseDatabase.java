/*
 * Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database is not on Maven
 * Central). Members: those the app calls. A reference reads its node once over the database's REST
 * form, GET {databaseUrl}/{path}.json, where databaseUrl is the FirebaseApp option
 * firebase_database_url (on this machine the stand-in backend).
 */
package com.google.firebase.database;

import androidx.annotation.NonNull;

import com.google.firebase.FirebaseApp;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    private final String databaseUrl;

    private FirebaseDatabase(String databaseUrl) {
        this.databaseUrl = databaseUrl;
    }

    @NonNull
    public static synchronized FirebaseDatabase getInstance() {
        String url = FirebaseApp.getInstance().getOptions().getDatabaseUrl();
        if (url == null) {
            throw new DatabaseException("Failed to get FirebaseDatabase instance: Specify DatabaseURL within FirebaseApp.");
        }
        if (instance == null || !instance.databaseUrl.equals(url)) {
            instance = new FirebaseDatabase(url);
        }
        return instance;
    }

    @NonNull
    public DatabaseReference getReference(@NonNull String path) {
        return new DatabaseReference(databaseUrl, path);
    }
}
