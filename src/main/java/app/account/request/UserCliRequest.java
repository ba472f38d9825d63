/*
 * Wraps one user CLI string as the JSON key "UserCli".
 */
package app.account.request;

import com.google.gson.annotations.SerializedName;

public class UserCliRequest {
    @SerializedName("UserCli")
    private String userCli;

    public void setUserCli(String userCli) {
        this.userCli = userCli;
    }
}
