/*
 * Plain holder for the two strings that Gson fills from the JSON keys "error" and "message".
 */
package app.account.model;

import com.google.gson.annotations.SerializedName;

public class ApiError {

    public String getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }

    @SerializedName("error")
    private String error;

    @SerializedName("message")
    private String message;

}
