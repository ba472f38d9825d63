/*
 * Holds five strings that Gson reads from the snake_case keys shown. The class has no setters and
 * no constructor arguments, so within this class only Gson reflection sets the fields.
 */
package app.account.model;

import com.google.gson.annotations.SerializedName;

public class AuthRequest {

    @SerializedName("client_id")
    private String clientId;

    @SerializedName("redirect_uri")
    private String redirectUri;

    @SerializedName("response_type")
    private String responseType;

    @SerializedName("url")
    private String url;

    @SerializedName("state")
    private String state;

    public String getClientId() {
        return clientId;
    }

    public String getRedirectUri() {
        return redirectUri;
    }

    public String getResponseType() {
        return responseType;
    }

    public String getState() {
        return state;
    }

    public String getUrl() {
        return url;
    }
}
