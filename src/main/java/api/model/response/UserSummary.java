/*
 * A nested user record with UserID, Email and Mobile keys; it has no status fields, and only the
 * id has a getter.
 */
package api.model.response;

import com.google.gson.annotations.SerializedName;

public class UserSummary {
    @SerializedName("UserID")
    private String userId;
    @SerializedName("Email")
    private String email;
    @SerializedName("Mobile")
    private String mobile;

    public String getUserId() {
        return userId;
    }
    
}
