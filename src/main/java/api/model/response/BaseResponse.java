/*
 * Defines the ReturnCode, Success and Errors keys shared by most reply classes in this package,
 * which extend it so Gson fills these alongside their own fields.
 */
package api.model.response;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * POJO for a basic API response
 */
public class BaseResponse {
    @SerializedName("ReturnCode")
    private Integer returnCode;
    @SerializedName("Success")
    private Boolean success;
    @SerializedName("Errors")
    private List<ErrorDetail> errors;

    public List<ErrorDetail> getErrors() {
        return errors;
    }

    public Integer getReturnCode() {
        return returnCode;
    }

    public Boolean getSuccess() {
        return success;
    }

    /**
     * Returns the same value as getSuccess, including null when Success is absent, so unboxing it
     * needs a null check first.
     */
    public Boolean isSuccess() {
        return success;
    }

    public void setErrors(List<ErrorDetail> errors) {
        this.errors = errors;
    }

    public void setReturnCode(Integer returnCode) {
        this.returnCode = returnCode;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }
}
