/*
 * Maps a zone JSON object onto an ItemRecord, copying id, name and description only when each is
 * present as a primitive, so absent or structured values leave that field untouched instead of
 * failing. The geoJson member is not parsed further; its JSON text is kept in the note field.
 */
package ctt.uk.co.api.zaltevel.rest.deserializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;

import app.account.model.ItemRecord;

public class EmissionsZoneGeoDataDeserializer implements JsonDeserializer<ItemRecord> {

    public ItemRecord parseZoneGeoData(JsonElement json) {

        JsonObject jsonObject = (JsonObject) json;
        ItemRecord zoneAddresses = new ItemRecord();

        if (jsonObject.has("id") && jsonObject.get("id") instanceof JsonPrimitive) {
            // The type check only rules out objects, arrays and JSON null; a primitive that is not
            // numeric, such as "abc", still makes getAsInt throw a NumberFormatException.
            zoneAddresses.setId(jsonObject.get("id").getAsInt());
        }

        if (jsonObject.has("name") && jsonObject.get("name") instanceof JsonPrimitive) {
            zoneAddresses.setName(jsonObject.get("name").getAsString());
        }

        if (jsonObject.has("description") && jsonObject.get("description") instanceof JsonPrimitive) {
            zoneAddresses.setDescription(jsonObject.get("description").getAsString());
        }

        // geoJson skips JSON null but has no other type check: it must be an object, and its
        // serialized JSON text is kept as the note.
        if (jsonObject.has("geoJson") && !jsonObject.get("geoJson").isJsonNull()) {
            zoneAddresses.setNote(jsonObject.get("geoJson").getAsJsonObject().toString());
        }

        return zoneAddresses;
    }

    @Override
    public ItemRecord deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {

        return parseZoneGeoData(json);
    }

}
