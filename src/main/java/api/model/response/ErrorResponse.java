/*
 * Models a reply with lowercase code, errors, message and technicalInfo keys; unlike BaseResponse
 * it has no Success flag, and only errors is exposed.
 */
package api.model.response;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class ErrorResponse {
    @SerializedName("code")
    private Integer code;
    @SerializedName("errors")
    private List<ErrorDetail> errors;
    @SerializedName("message")
    private Boolean message;
    @SerializedName("technicalInfo")
    private String technicalInfo;

    public List<ErrorDetail> getErrors() {
        return errors;
    }
}
