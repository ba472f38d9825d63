/*
 * Extends ErrorResponse rather than BaseResponse, so it reads lowercase code and errors keys plus
 * a TokenWrapper under createResult.
 */
package api.model.response;

import app.account.model.TokenWrapper;
import com.google.gson.annotations.SerializedName;

public class CreatePaymentResponse extends ErrorResponse {
    @SerializedName("createResult")
    private TokenWrapper createResult;

    public TokenWrapper getCreateResult() {
        return createResult;
    }
}
