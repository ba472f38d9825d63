/*
 * Holds a card's number, type and expiry read from JSON keys; the class declares no accessors for
 * them.
 */
package app.account.model;

import com.google.gson.annotations.SerializedName;

public class CardDetails {
    @SerializedName("CardNumber")
    private String cardNumber;
    @SerializedName("CardType")
    private String cardType;
    @SerializedName("CardExpiry")
    private String cardExpiry;
}
