/*
 * Holds account-change values that Gson writes as a JSON object, each under its @SerializedName
 * key. Callers fill it through the setters, and Gson reads the fields directly. The key strings,
 * not the Java names, fix the JSON format.
 */
package app.account.request;

import app.account.model.CountryRequest;
import app.account.model.QuestionAnswer;
import com.google.gson.annotations.SerializedName;

public class AccountUpdateRequest {

    @SerializedName("CLI")
    private String cli;

    @SerializedName("CurrentPassword")
    private String currentPassword;

    @SerializedName("Email")
    private String email;

    /**
     * Serialized as a nested JSON object built from the CountryRequest's own fields under
     * "OnlineTerms", not as a plain string.
     */
    @SerializedName("OnlineTerms")
    private CountryRequest onlineTerms;

    @SerializedName("Password")
    private String password;

    @SerializedName("Security")
    private QuestionAnswer security;


    public void setCli(String cli) {
        this.cli = cli;
    }

    public void setCurrentPassword(String currentPassword) {
        this.currentPassword = currentPassword;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setOnlineTerms(CountryRequest onlineTerms) {
        this.onlineTerms = onlineTerms;
    }


    public void setPassword(String password) {
        this.password = password;
    }
}
