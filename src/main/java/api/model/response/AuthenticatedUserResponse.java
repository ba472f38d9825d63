/*
 * Adds a nested UserSummary under User to the token fields inherited from TokenResponse.
 */
package api.model.response;

import com.google.gson.annotations.SerializedName;

public class AuthenticatedUserResponse extends TokenResponse {
    @SerializedName("User")
    private UserSummary user;

    public UserSummary getUser() {
        return user;
    }
}
