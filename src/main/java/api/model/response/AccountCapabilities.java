/*
 * Holds the capability flags an account reply returns. Gson maps each PascalCase key onto a boxed
 * field, next to the status and errors inherited from BaseResponse.
 */
package api.model.response;

import app.account.model.Request;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

public class AccountCapabilities extends BaseResponse {
    @SerializedName("AvailableEmailAddress")
    private Boolean availableEmailAddress;
    @SerializedName("CanArchiveAccount")
    private Boolean canArchiveAccount;
    @SerializedName("CanUseVrm")
    private Boolean canUseVrm;
    @SerializedName("RecentlyActive")
    private Boolean recentlyActive;
    @SerializedName("SecurityQuestions")
    private ArrayList<Request> securityQuestions;
    @SerializedName("AvailableMobileNumber")
    private Boolean availableMobileNumber;
    @SerializedName("ShowEnquiryOption")
    private Boolean showEnquiryOption;

    /**
     * Each flag is a Boolean, so a key missing from the reply leaves it null rather than false,
     * and it needs a null check before unboxing.
     */
    public Boolean getAvailableEmailAddress() {
        return availableEmailAddress;
    }

    public Boolean getCanArchiveAccount() {
        return canArchiveAccount;
    }

    public Boolean getCanUseVrm() {
        return canUseVrm;
    }

    public Boolean getRecentlyActive() {
        return recentlyActive;
    }
}
