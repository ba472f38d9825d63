/*
 * Carries a system id, user id, card number and expiry date for Gson serialization. Its keys are
 * camelCase, unlike most requests here, and the JSON uses them verbatim.
 */
package app.account.request;

import com.google.gson.annotations.SerializedName;

public class CardRequest {
    /**
     * Primitive int, so systemId is always written, as 0 if setSystemId was never called.
     */
    @SerializedName("systemId")
    private int systemId;
    @SerializedName("userId")
    private String userId;
    @SerializedName("cardNumber")
    private String cardNumber;
    @SerializedName("expiryDate")
    private String expiryDate;
    @SerializedName("startDate")
    private String startDate;
    @SerializedName("issueNumber")
    private Integer issueNumber;

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public void setExpiryDate(String expiry) {
        this.expiryDate = expiry;
    }

    public void setSystemId(int systemId) {
        this.systemId = systemId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

}
