/*
 * Reads the same VerifyToken and RemainingAttempts keys as VerifyChallengeResponse, but has no
 * setters, so its values come from the parsed reply.
 */
package api.model.response;

import com.google.gson.annotations.SerializedName;

public class VerifyTokenResponse extends BaseResponse {
    @SerializedName("VerifyToken")
    private String verifyToken;
    @SerializedName("RemainingAttempts")
    private Integer remainingAttempts;

    public Integer getRemainingAttempts() {
        return remainingAttempts;
    }

    public String getVerifyToken() {
        return verifyToken;
    }
}
