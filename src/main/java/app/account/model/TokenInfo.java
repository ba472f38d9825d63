/*
 * Holds a token with its user and system ids from lower-camel JSON keys; only the token has a
 * getter.
 */
package app.account.model;

import com.google.gson.annotations.SerializedName;

public class TokenInfo {
    @SerializedName("token")
    private String token;
    @SerializedName("userId")
    private String userId;
    @SerializedName("systemId")
    private Integer systemId;

    public String getToken() {
        return token;
    }
}
