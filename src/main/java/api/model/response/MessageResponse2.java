/*
 * Adds a single Message string to the status fields from BaseResponse.
 */
package api.model.response;

import com.google.gson.annotations.SerializedName;

public class MessageResponse2 extends BaseResponse {
    @SerializedName("Message")
    private String message;

    public String getMessage() {
        return message;
    }
}
