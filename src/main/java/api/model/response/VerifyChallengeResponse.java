/*
 * Reads a RemainingAttempts count and a VerifyToken string from a verification reply.
 */
package api.model.response;

import com.google.gson.annotations.SerializedName;

public class VerifyChallengeResponse extends BaseResponse {
    @SerializedName("RemainingAttempts")
    private Integer remainingAttempts;
    @SerializedName("VerifyToken")
    private String verifyToken;

    public Integer getRemainingAttempts() {
        return remainingAttempts;
    }

    public String getVerifyToken() {
        return verifyToken;
    }

    /**
     * Setters overwrite both parsed values; leaving the count null matches a reply that sent no
     * RemainingAttempts key.
     */
    public void setRemainingAttempts(Integer remainingAttempts) {
        this.remainingAttempts = remainingAttempts;
    }

    public void setVerifyToken(String verifyToken) {
        this.verifyToken = verifyToken;
    }
}
