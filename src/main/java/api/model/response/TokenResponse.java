/*
 * Holds token values read from snake_case keys, unlike the PascalCase keys of most classes here,
 * plus one local flag; AuthenticatedUserResponse builds on it.
 */
package api.model.response;

import com.google.gson.annotations.SerializedName;

public class TokenResponse extends BaseResponse {
    @SerializedName("access_token")
    private String accessToken;
    /**
     * Kept as a String, so any arithmetic on it needs a parse first.
     */
    @SerializedName("expires_in")
    private String expiresIn;
    @SerializedName("refresh_token")
    private String refreshToken;
    @SerializedName("token_type")
    private String tokenType;
    @SerializedName("mb_token")
    private String mbToken;
    /**
     * Set by the app, not read from the reply: true for a user's token from the password grant.
     */
    private transient boolean hasAccessToken;

    public String getAccessToken() {
        return accessToken;
    }

    public String getExpiresIn() {
        return expiresIn;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getMbToken() {
        return mbToken;
    }

    public boolean hasAccessToken() {
        return hasAccessToken;
    }

    public void setHasAccessToken(boolean hasAccessToken) {
        this.hasAccessToken = hasAccessToken;
    }
}
