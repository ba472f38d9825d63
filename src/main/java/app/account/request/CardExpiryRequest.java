/*
 * Wraps a single card expiry string as the one-key JSON body "CardExpiry".
 */
package app.account.request;

import com.google.gson.annotations.SerializedName;

public class CardExpiryRequest {
    @SerializedName("CardExpiry")
    private String cardExpiry;

    public void setCardExpiry(String cardExpiry) {
        this.cardExpiry = cardExpiry;
    }


}
