/*
 * Stand-in for Firebase Realtime Database's DataSnapshot (firebase-database is not on Maven
 * Central): the JSON value of one node, read into objects with Gson.
 */
package com.google.firebase.database;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private static final Gson GSON = new Gson();

    private final JsonElement value;

    DataSnapshot(JsonElement value) {
        this.value = value;
    }

    @Nullable
    public <T> T getValue(@NonNull Class<T> valueType) {
        if (value == null || value.isJsonNull()) {
            return null;
        }
        return GSON.fromJson(value, valueType);
    }

    @NonNull
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value != null && value.isJsonObject()) {
            JsonObject node = value.getAsJsonObject();
            for (Map.Entry<String, JsonElement> child : node.entrySet()) {
                // A node that arrives as a JSON array gives no children here, unlike Firebase,
                // which gives one child per element.
                children.add(new DataSnapshot(child.getValue()));
            }
        }
        return children;
    }
}
