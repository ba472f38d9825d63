/*
 * Holds a user's profile from a reply: name parts, email, mobile, country code, an SMSSettings
 * object, flags for VAT receipt email and password reset, and a UserID. Getters cover most fields,
 * and mobile alone has a setter.
 */
package api.model.response;

import app.account.model.SmsPreferences;
import com.google.gson.annotations.SerializedName;

public class UserDetails extends BaseResponse {
    @SerializedName("Title")
    private String title;
    @SerializedName("FirstName")
    private String firstName;
    @SerializedName("Surname")
    private String surname;
    @SerializedName("Email")
    private String email;
    @SerializedName("Mobile")
    private String mobile;
    /**
     * A boxed Boolean, so getEmailVatReceipt returns null when the key is missing and needs a
     * check before unboxing.
     */
    @SerializedName("EmailVATReceipt")
    private Boolean emailVatReceipt;
    @SerializedName("SMSSettings")
    private SmsPreferences smsSettings;
    @SerializedName("CountryCode")
    private String countryCode;
    @SerializedName("ResetPasswordRequired")
    private Boolean resetPasswordRequired;
    @SerializedName("UserID" )
    private String userId;

    public String getEmail() {
        return email;
    }

    public Boolean getEmailVatReceipt() {
        return emailVatReceipt;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getMobile() {
        return mobile;
    }

    public SmsPreferences getSmsSettings() {
        return smsSettings;
    }

    public String getSurname() {
        return surname;
    }

    public String getTitle() {
        return title;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Overwrites the parsed mobile number in place; the other fields keep the values Gson read.
     */
    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
