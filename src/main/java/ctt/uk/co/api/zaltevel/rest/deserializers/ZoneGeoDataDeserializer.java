/*
 * Maps a GeoJSON object onto GeoJsonData, keeping type as a string and the features array as
 * serialized JSON text instead of parsing individual features. Each member is copied only when it
 * is present with the expected kind, so a missing or mistyped value leaves that field unset
 * instead of throwing.
 */
package ctt.uk.co.api.zaltevel.rest.deserializers;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;

import app.account.model.GeoJsonData;

public class ZoneGeoDataDeserializer implements JsonDeserializer<GeoJsonData> {

    public GeoJsonData parseZoneGeoData(JsonElement json) {

        JsonObject jsonObject = (JsonObject) json;
        GeoJsonData zoneAddresses = new GeoJsonData();

        if (jsonObject.has("type") && jsonObject.get("type") instanceof JsonPrimitive) {
            zoneAddresses.setType(jsonObject.get("type").getAsString());
        }

        if (jsonObject.has("features") && jsonObject.get("features") instanceof JsonArray) {

            // toString re-serializes the array, so an empty array is stored as the text "[]".
            zoneAddresses.setFeatures(jsonObject.get("features").toString());
        }

        return zoneAddresses;
    }

    @Override
    public GeoJsonData deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {

        return parseZoneGeoData(json);
    }

}
