/*
 * Write-only Gson request body describing the phone and app version, with each setter filling one
 * field. Fields left unset stay null, and Gson omits null fields unless its instance is configured
 * to serialize nulls.
 */
package app.account.model;

import com.google.gson.annotations.SerializedName;

public class DeviceInfo {

    @SerializedName("PhoneMake")
    private String phoneMake;

    @SerializedName("PhoneModel")
    private String phoneModel;

    @SerializedName("PhoneOS")
    private String phoneOs;

    @SerializedName("AppVersion")
    private String appVersion;

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setPhoneMake(String phoneMake) {
        this.phoneMake = phoneMake;
    }

    public void setPhoneModel(String phoneModel) {
        this.phoneModel = phoneModel;
    }

    public void setPhoneOs(String phoneOs) {
        this.phoneOs = phoneOs;
    }
}
