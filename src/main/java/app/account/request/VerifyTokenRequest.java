/*
 * Pairs a user token with a verify token as two string keys in one JSON body.
 */
package app.account.request;

import com.google.gson.annotations.SerializedName;

public class VerifyTokenRequest {
    @SerializedName("UserToken")
    private String userToken;
    @SerializedName("VerifyToken")
    private String verifyToken;

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public void setVerifyToken(String verifyToken) {
        this.verifyToken = verifyToken;
    }
}
