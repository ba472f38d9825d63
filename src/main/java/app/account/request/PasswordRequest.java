/*
 * Wraps one password string as the JSON key "Password".
 */
package app.account.request;

import com.google.gson.annotations.SerializedName;

public class PasswordRequest {

    @SerializedName("Password")
    private String password;

    public void setPassword(String password) {
        this.password = password;
    }
}
