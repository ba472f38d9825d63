/*
 * Reads a challenge reply: a UserToken, a destination string and a RemainingAttempts count, which
 * is null rather than zero when the key is missing.
 */
package api.model.response;

import com.google.gson.annotations.SerializedName;

public class ChallengeResponse extends BaseResponse {
    @SerializedName("UserToken")
    private String userToken;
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
}
