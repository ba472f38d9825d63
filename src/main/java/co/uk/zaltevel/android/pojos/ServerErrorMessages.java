/*
 * Gson maps two server error messages onto this class from the JSON keys ServerIssue and
 * ServiceSlow.
 */
package co.uk.zaltevel.android.pojos;

import com.google.gson.annotations.SerializedName;

public class ServerErrorMessages {

    /**
     * SerializedName fixes the JSON key, so renaming the field keeps the mapping. A missing key
     * leaves the field null.
     */
    @SerializedName("ServerIssue")
    private ServerErrorMessage ServerIssue;
    @SerializedName("ServiceSlow")
    private ServerErrorMessage ServiceSlow;

    public ServerErrorMessage getServerIssue() {
        return ServerIssue;
    }

    public void setServerIssue(ServerErrorMessage serverIssue) {
        ServerIssue = serverIssue;
    }

    public ServerErrorMessage getServiceSlow() {
        return ServiceSlow;
    }

    public void setServiceSlow(ServerErrorMessage serviceSlow) {
        ServiceSlow = serviceSlow;
    }
}
