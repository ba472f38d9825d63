/*
 * Returns the PaymentCardId string from a reply, or null when that key is missing.
 */
package api.model.response;

import com.google.gson.annotations.SerializedName;

public class PaymentCardRefResponse extends BaseResponse {
    @SerializedName("PaymentCardId")
    private String paymentCardId;

    public String getPaymentCardId() {
        return paymentCardId;
    }
}
