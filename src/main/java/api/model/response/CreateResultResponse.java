/*
 * Works like CreatePaymentResponse but holds a CardWrapper under createResult, read beside
 * ErrorResponse's lowercase code, errors and message keys.
 */
package api.model.response;

import app.account.model.CardWrapper;
import com.google.gson.annotations.SerializedName;

public class CreateResultResponse extends ErrorResponse {
    @SerializedName("createResult")
    private CardWrapper createResult;

    public CardWrapper getCreateResult() {
        return createResult;
    }
}
