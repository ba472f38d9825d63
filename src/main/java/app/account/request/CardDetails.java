/*
 * Holds card number, expiry, end and last-four values as strings for Gson to serialize under the
 * annotated keys. Values are stored exactly as passed; nothing here formats or validates them.
 */
package app.account.request;

import com.google.gson.annotations.SerializedName;

public class CardDetails {
    @SerializedName("CardNumber")
    private String cardNumber;
    @SerializedName("CardExpiry")
    private String cardExpiry;
    @SerializedName("CardEnd")
    private String cardEnd;
    @SerializedName("CardLastFour")
    private String cardLastFour;

    public void setCardEnd(String cardEnd) {
        this.cardEnd = cardEnd;
    }

    public void setCardExpiry(String cardExpiry) {
        this.cardExpiry = cardExpiry;
    }

    public void setCardLastFour(String cardLastFour) {
        this.cardLastFour = cardLastFour;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

}
