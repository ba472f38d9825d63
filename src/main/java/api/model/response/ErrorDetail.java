/*
 * Describes one error entry: a code, the field it concerns and a message.
 */
package api.model.response;

import com.google.gson.annotations.SerializedName;

public class ErrorDetail {
    /**
     * The alternate names let one class parse both errorCode/errorField/errorMessage and
     * code/field/message, so it serves BaseResponse's Errors and ErrorResponse's errors lists;
     * errorCode reads 0 when neither key is present.
     */
    @SerializedName(value = "errorCode", alternate = "code")
    private int errorCode;
    @SerializedName(value = "errorField", alternate = "field")
    private String errorField;
    @SerializedName(value = "errorMessage", alternate = "message")
    private String errorMessage;

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorField() {
        return errorField;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
