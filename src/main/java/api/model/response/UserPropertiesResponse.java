/*
 * Wraps a UserAccount under UserProperties; the setter replaces that object, and getUserProperties
 * returns the same reference, not a copy.
 */
package api.model.response;

import app.account.model.UserAccount;
import com.google.gson.annotations.SerializedName;

public class UserPropertiesResponse extends BaseResponse {
    @SerializedName("UserProperties")
    private UserAccount userProperties;

    public UserAccount getUserProperties() {
        return userProperties;
    }

    public void setUserProperties(UserAccount userProperties) {
        this.userProperties = userProperties;
    }
}
