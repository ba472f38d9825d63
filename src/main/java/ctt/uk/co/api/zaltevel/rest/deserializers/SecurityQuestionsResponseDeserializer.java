/*
 * Converts a security-questions reply into a SecurityQuestionsRequest. parseResponse copies
 * Success and ReturnCode, then takes the first branch that matches: an Errors array fills the
 * error list and returns; otherwise SecurityQuestions is read as a keyed object or as an array,
 * each giving a list of Request values. Because of that order, an Errors array hides any questions
 * in the same body.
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

import app.account.model.Request;
import api.model.response.ErrorDetail;
import api.model.response.SecurityQuestionsRequest;

public class SecurityQuestionsResponseDeserializer implements JsonDeserializer<SecurityQuestionsRequest> {

    public SecurityQuestionsRequest parseResponse(JsonElement json) {

        JsonObject jsonObject = (JsonObject) json;
        SecurityQuestionsRequest response = new SecurityQuestionsRequest();
        response.setSuccess(jsonObject.get("Success").getAsBoolean());
        response.setReturnCode(jsonObject.get("ReturnCode").getAsInt());

        // An empty Errors array still returns here, with neither errors nor questions set.
        if (jsonObject.get("Errors") != null && jsonObject.get("Errors") instanceof JsonArray) {

            JsonArray errorArray = jsonObject.get("Errors").getAsJsonArray();

            if (errorArray.size() > 0) {

                ArrayList<ErrorDetail> errors = new ArrayList<>();

                for (int i = 0; i < errorArray.size(); i++) {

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
        else if (jsonObject.get("SecurityQuestions") != null && jsonObject.get("SecurityQuestions") instanceof JsonObject) {

            // Object form: each member name is the first Request argument and its string value the
            // second, so {"3":"First pet?"} becomes Request("3","First pet?").
            JsonObject questions = jsonObject.get("SecurityQuestions").getAsJsonObject();

            ArrayList<Request> questionList = new ArrayList<>();

            for (Map.Entry<String, JsonElement> questionObject : questions.entrySet()) {

                    Request question = new Request(questionObject.getKey(), questionObject.getValue().getAsString());
                    questionList.add(question);
                }
            response.setSecurityQuestions(questionList);
        }
        else if (jsonObject.get("SecurityQuestions") != null && jsonObject.get("SecurityQuestions") instanceof JsonArray) {

        // Array form accepts two shapes, chosen by the first element alone: objects with ID and
        // Question keys, or bare values.
        JsonArray questions = jsonObject.get("SecurityQuestions").getAsJsonArray();

        ArrayList<Request> questionList = new ArrayList<>();

        if (questions.size() > 0) {

            // Only element 0 is checked; a later element that is not an object makes
            // getAsJsonObject throw, and an object missing ID or Question fails on the null
            // lookup.
            if (questions.get(0) instanceof JsonObject) {

            for (int i = 0; i < questions.size(); i++) {

                JsonObject questionObject = questions.get(i).getAsJsonObject();
                // The ID and question text are passed to Request in that order.
                Request question = new Request(questionObject.get("ID").getAsString(),
                        questionObject.get("Question").getAsString());

                questionList.add(question);
            }
            // Returns early so the bare-value loop below does not run over the same array.
            response.setSecurityQuestions(questionList);
            return response;
            }
        }
        // Reached with a non-empty array whose first element is not an object; each element must
        // be a primitive, or getAsString throws.
        if (questions.size() > 0) {
            for (int i = 0; i < questions.size(); i++) {
                // Each Request is built with no arguments, so the value read on the next line does
                // not reach it; the list size still matches the array.
                Request question = new Request ();
                questions.get(i).getAsString();

                questionList.add(question);
            }
            response.setSecurityQuestions(questionList);
        }
        }

        // An empty array, or SecurityQuestions of neither shape, ends here with only the status
        // fields set.
        return response;
    }

    @Override
    public SecurityQuestionsRequest deserialize(JsonElement json,
                                                  Type typeOfT,
                                                  JsonDeserializationContext context)
            throws JsonParseException {

        return parseResponse (json);
    }

    }
