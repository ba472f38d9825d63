/*
 * Wraps a single VRM string under the JSON key VRM, with a getter and a setter.
 */
package app.account.model;

import com.google.gson.annotations.SerializedName;

public class VehicleRegistration {
    @SerializedName("VRM")
    private String vrm;

    public String getVrm() {
        return vrm;
    }

    public void setVrm(String vrm) {
        this.vrm = vrm;
    }
}
