/*
 * Builds a feedback message for Gson serialization, with contact details (CLI, country code,
 * email), a FeedbackType enum value and nested DeviceInfo under "InterfaceInfo". The enum goes
 * through Gson's enum handling, and the device info becomes a nested object.
 */
package app.account.request;

import app.account.model.DeviceInfo;
import ctt.uk.co.api.zaltevel.rest.models.data.enums.FeedbackType;
import com.google.gson.annotations.SerializedName;

public class FeedbackRequest {
    /**
     * The explicit null on cli and countryCode matches the default for object fields; both stay
     * null until their setters run.
     */
    @SerializedName("CLI")
    private String cli = null;

    @SerializedName("CountryCode")
    private String countryCode = null;

    @SerializedName("Email")
    private String email;

    @SerializedName("FeedbackType")
    private FeedbackType feedbackType;

    @SerializedName("InterfaceInfo")
    private DeviceInfo interfaceInfo;

    @SerializedName("Message")
    private String message;

    public void setCli(String cli) {
        this.cli = cli;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFeedbackType(FeedbackType feedbackType) {
        this.feedbackType = feedbackType;
    }

    public void setInterfaceInfo(DeviceInfo interfaceInfo) {
        this.interfaceInfo = interfaceInfo;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
