/*
 * Bundles an authorization code, a state string, a provider id and a redirect URL for Gson
 * serialization. The redirect URL also has a getter, so callers can read it back after setting it.
 */
package app.account.request;

import com.google.gson.annotations.SerializedName;

public class AuthorizationRequest {
    @SerializedName("AuthorizationCode")
    private String authorizationCode;
    @SerializedName("State")
    private String state;
    /**
     * Primitive int, so Gson always writes ProviderId, as 0 when setProviderId was never called.
     */
    @SerializedName("ProviderId")
    private int providerId;
    @SerializedName("RedirectURL")
    private String redirectUrl;

    public void setAuthorizationCode(String authorizationCode) {
        this.authorizationCode = authorizationCode;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setProviderId(int providerId) {
        this.providerId = providerId;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }
}
