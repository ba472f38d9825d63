/*
 * Turns a JSON object into a raw ArrayList holding one EmptyModel per member, so the list length
 * equals the member count; a null element yields an empty list. Any other element must be an
 * object, because the cast fails for arrays and primitives.
 */
package ctt.uk.co.api.zaltevel.rest.deserializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

import app.account.model.EmptyModel;

public class PromotionCategoriesDeserializer implements JsonDeserializer<ArrayList> {

    public ArrayList parseCategories(JsonElement json) {

        ArrayList categoryModels = new ArrayList();

        if (json != null) {

            JsonObject jsonObject = (JsonObject) json;

            for (Map.Entry<String, JsonElement> categories : jsonObject.entrySet()) {

                // Each value must still be a primitive: getAsString on an object or array throws
                // and aborts the whole list.
                EmptyModel categoryModel = new EmptyModel();
				// The value is read but not stored in the model.
				categories.getValue().getAsString();
				categoryModels.add(categoryModel);
			}
        }

        return categoryModels;
    }

    @Override
    public ArrayList deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {

        return parseCategories (json);
    }

}
