/*
 * Reads a password-reset reply into a PlaceholderResponse, copying Success and ReturnCode, both of
 * which must be present or the read throws. It then walks an optional Questions object, building a
 * list of Request values from each member's name and string value.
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

import app.account.model.Request;
import api.model.response.PlaceholderResponse;

public class UserResetPasswordDeserializer implements JsonDeserializer<PlaceholderResponse> {

    public PlaceholderResponse parseResponse(JsonElement json) {

        JsonObject jsonObject = (JsonObject) json;
        PlaceholderResponse response = new PlaceholderResponse();
        response.setSuccess(jsonObject.get("Success").getAsBoolean());
        response.setReturnCode(jsonObject.get("ReturnCode").getAsInt());

        // getAsJsonObject returns null when Questions is absent, but throws a ClassCastException
        // when it is present and not an object, for example an array or JSON null.
        JsonObject questions = jsonObject.getAsJsonObject("Questions");

        ArrayList<Request> questionList = new ArrayList <>();
        if (questions != null) {

            for (Map.Entry<String, JsonElement> questionObject : questions.entrySet()) {

                // Each value must be a primitive; an object or array value makes getAsString
                // throw.
                Request question = new Request(questionObject.getKey(), questionObject.getValue().getAsString());
                questionList.add(question);
            }
        }

        return response;
    }

    @Override
    public PlaceholderResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return parseResponse(json);
    }
}
