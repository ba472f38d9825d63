/*
 * Converts a counties lookup reply into a GetAddressCountiesResponse: deserialize hands the
 * element to parseResponse, which copies Success and ReturnCode and then fills either the error
 * list or the county list, never both. Both status fields are read without a presence check, so a
 * body missing either one throws instead of returning a partial response.
 */
package ctt.uk.co.api.zaltevel.rest.deserializers;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

import app.account.model.County;
import api.model.response.ErrorDetail;
import api.model.response.GetAddressCountiesResponse;

public class CountiesResponseDeserializer implements JsonDeserializer<GetAddressCountiesResponse> {

    public GetAddressCountiesResponse parseResponse(JsonElement json) {

        JsonObject jsonObject = (JsonObject) json;
        GetAddressCountiesResponse response = new GetAddressCountiesResponse( new ArrayList<>());
        response.setSuccess(jsonObject.get("Success").getAsBoolean());
        response.setReturnCode(jsonObject.get("ReturnCode").getAsInt());

        // An Errors array takes precedence: when present, the method returns here even if Counties
        // is also in the body, and an empty array returns with no errors set.
        if (jsonObject.get("Errors") != null && jsonObject.get("Errors") instanceof JsonArray) {

            JsonArray errorArray = jsonObject.get("Errors").getAsJsonArray();

            if (errorArray.size() > 0) {

                ArrayList<ErrorDetail> errors = new ArrayList<>();

                for (int i = 0; i < errorArray.size(); i++) {

                    // Each entry must be an object with errorCode and errorMessage; a missing key
                    // gives null from get, and the getAs call then throws.
                    JsonObject error = errorArray.get(i).getAsJsonObject();

                    ErrorDetail details = new ErrorDetail();
                    details.setErrorCode(error.get("errorCode").getAsInt());
                    details.setErrorMessage(error.get("errorMessage").getAsString());

                    errors.add(details);
                }

                response.setErrors(errors);
            }

            return response;

        }
        else if (jsonObject.get("Counties") != null && jsonObject.get("Counties") instanceof JsonObject) {

            // Counties is a keyed object, not an array: each member name becomes the first County
            // argument and its primitive value the second, so {"K1":"V1"} yields one
            // County("K1","V1"), in the order Gson keeps the members.
            JsonObject counties = jsonObject.get("Counties").getAsJsonObject();

            ArrayList<County> countyList = new ArrayList<>();

            // iterate the counties
            for (Map.Entry<String,JsonElement> countyObject : counties.entrySet()) {

                County county = new County(countyObject.getKey(), countyObject.getValue().getAsString());
                countyList.add(county);
            }

            response.setCounties(countyList);
        }
        else {
            // Neither an Errors array nor a Counties object, so only the two status fields are
            // set.
            return response;
        }

        return response;
    }

    @Override
    public GetAddressCountiesResponse deserialize(JsonElement json,
                                                  Type typeOfT,
                                                  JsonDeserializationContext context)
            throws JsonParseException {

        return parseResponse (json);
    }
}
