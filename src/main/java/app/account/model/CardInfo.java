/*
 * Holds a stored card's details parsed from lower-camel JSON keys, with the card type converted
 * into the CardType enum; only the last four digits and the token have getters.
 */
package app.account.model;

import com.google.gson.annotations.SerializedName;

import ctt.uk.co.api.zaltevel.rest.models.data.enums.CardType;

public class CardInfo {

    @SerializedName("token")
    private String token;
    @SerializedName("userId")
    private String userId;
    /**
     * Boxed Integer, so a missing systemId stays null rather than 0.
     */
    @SerializedName("systemId")
    private Integer systemId;
    @SerializedName("lastFour")
    private String lastFour;
    @SerializedName("expiryDate")
    private String expiryDate;
    @SerializedName("cardType")
    private CardType cardType;

    public String getLastFour() {
        return lastFour;
    }

    public String getToken() {
        return token;
    }
}
