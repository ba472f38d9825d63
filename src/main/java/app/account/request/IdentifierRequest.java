/*
 * Sends an identifier string with its type and an optional country code. All three are stored
 * exactly as passed, and countryCode stays null until set.
 */
package app.account.request;

import com.google.gson.annotations.SerializedName;

public class IdentifierRequest {
    @SerializedName("CountryCode")
    private String countryCode = null;

    @SerializedName("Identifier")
    private String identifier;

    @SerializedName("Type")
    private String type;

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setType(String type) {
        this.type = type;
    }
}
