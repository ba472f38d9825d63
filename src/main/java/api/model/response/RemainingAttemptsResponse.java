/*
 * Exposes only RemainingAttempts, which is boxed, so a reply without that key gives null, not
 * zero.
 */
package api.model.response;

import com.google.gson.annotations.SerializedName;

public class RemainingAttemptsResponse extends BaseResponse {
    @SerializedName("RemainingAttempts")
    private Integer remainingAttempts;

    public Integer getRemainingAttempts() {
        return remainingAttempts;
    }
}
