/*
 * Reads a reset reply carrying a UserToken, an EndCLI string, a destination string and a
 * RemainingAttempts count; only the token and the count have accessors.
 */
package api.model.response;

import com.google.gson.annotations.SerializedName;

public class ResetTokenResponse extends BaseResponse {
    @SerializedName("UserToken")
    private String userToken;
    @SerializedName("EndCLI")
    private String endCli;
    @SerializedName("ObfuscatedDestination")
    private String obfuscatedDestination;
    @SerializedName("RemainingAttempts")
    private Integer remainingAttempts;

    public Integer getRemainingAttempts() {
        return remainingAttempts;
    }

    public String getUserToken() {
        return userToken;
    }

    /**
     * Overwrites the parsed count; a null token or count here is the same state as a reply lacking
     * those keys.
     */
    public void setRemainingAttempts(Integer remainingAttempts) {
        this.remainingAttempts = remainingAttempts;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }
}
