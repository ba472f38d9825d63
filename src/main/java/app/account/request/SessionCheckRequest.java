/*
 * Sends an identifier with its country code, hash and transport string, plus a CheckSessions flag
 * held as text. The flag is set only through setCheckSessions, which maps a boolean onto that
 * string.
 */
package app.account.request;

import com.google.gson.annotations.SerializedName;

public class SessionCheckRequest {
    /**
     * A String rather than a boolean, so a true flag appears in the JSON as the text "true", not
     * as a JSON boolean.
     */
    @SerializedName("CheckSessions")
    private String checkSessions;
    @SerializedName("CountryCode")
    private String countryCode;
    @SerializedName("Hash")
    private String hash;
    @SerializedName("Identifier")
    private String identifier;
    @SerializedName("Transport")
    private String transport;

    // Sent as "true" when set; otherwise null so the field is left out.
    public void setCheckSessions(boolean checkSessions) {
        this.checkSessions = checkSessions ? "true" : null;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setTransport(String transport) {
        this.transport = transport;
    }
}
