/*
 * Stand-in for Firebase Realtime Database's DatabaseReference (firebase-database is not on Maven
 * Central). A listener added here gets the node's current value, read from
 * {databaseUrl}/{path}.json on a background thread and delivered on the main thread, unless it has
 * been removed by then. Later changes on the server are not pushed.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DatabaseReference {

    private final String databaseUrl;
    private final String path;
    private final Set<ValueEventListener> listeners = ConcurrentHashMap.newKeySet();

    DatabaseReference(String databaseUrl, String path) {
        this.databaseUrl = databaseUrl.endsWith("/") ? databaseUrl : databaseUrl + "/";
        this.path = path;
    }

    @NonNull
    public ValueEventListener addValueEventListener(@NonNull ValueEventListener listener) {
        listeners.add(listener);
        Handler mainThread = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            JsonElement value = null;
            String failure = null;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(databaseUrl + path + ".json").openConnection();
                try {
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        try (Reader body = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                            value = JsonParser.parseReader(body);
                        }
                    } else {
                        failure = "HTTP " + connection.getResponseCode();
                    }
                } finally {
                    connection.disconnect();
                }
            } catch (Exception e) {
                // Any network or parse failure cancels the listener here, unlike Firebase, which
                // keeps a listener through lost connections and calls onDataChange once the data
                // arrives.
                failure = String.valueOf(e.getMessage());
            }
            final JsonElement snapshotValue = value;
            final String error = failure;
            mainThread.post(() -> {
                if (!listeners.contains(listener)) {
                    return;
                }
                if (error != null) {
                    listener.onCancelled(new DatabaseError(error));
                } else {
                    listener.onDataChange(new DataSnapshot(snapshotValue));
                }
            });
        }, "FirebaseDatabase " + path).start();
        return listener;
    }

    public void removeEventListener(@NonNull ValueEventListener listener) {
        listeners.remove(listener);
    }
}
