package app.account.request;

import com.google.gson.annotations.SerializedName;

public class AppInfoRequest {

    /**
     * These fields are package-private, unlike those in the other request classes.
     */
    @SerializedName("Interface")
    String interfaceName;
    @SerializedName("AppVersion")
    String appVersion;

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    // The interface is always sent with an "ANDROID-" prefix.
    public void setInterface(String value) {
        // A null value gives "ANDROID-null", because Java string concatenation renders null as
        // that text.
        this.interfaceName = "ANDROID-"+value;
    }
}
