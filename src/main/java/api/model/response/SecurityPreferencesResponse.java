/*
 * Reads CLI, Email and Password flags and a QuestionAnswer under Security, on top of the inherited
 * status fields.
 */
package api.model.response;

import app.account.model.QuestionAnswer;
import com.google.gson.annotations.SerializedName;

public class SecurityPreferencesResponse extends BaseResponse {
    /**
     * All three flags are primitive booleans, so a missing key reads as false and cannot be told
     * apart from an explicit false.
     */
    @SerializedName("CLI")
    private boolean cli;
    @SerializedName("Email")
    private boolean email;
    @SerializedName("Password")
    private boolean password;
    @SerializedName("Security")
    private QuestionAnswer security;

    public boolean getCli() {
        return cli;
    }

    public boolean getEmail() {
        return email;
    }

    public boolean getPassword() {
        return password;
    }

    public void setPassword(boolean password) {
        this.password = password;
    }
}
