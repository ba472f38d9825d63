/*
 * Pairs a current vehicle id with a new VRM string and an audit link, serialized under the
 * annotated keys.
 */
package app.account.request;

import com.google.gson.annotations.SerializedName;

public class VehicleChangeRequest {
    /**
     * The key is "Auditlink" with a lower-case l, unlike "AuditLink" in the booking request.
     */
    @SerializedName("Auditlink")
    private String auditlink;
    @SerializedName("CurrentVehicleId")
    private String currentVehicleId;
    @SerializedName("NewVRM")
    private String newVrm;

    public void setAuditlink(String auditlink) {
        this.auditlink = auditlink;
    }

    public void setCurrentVehicleId(String currentVehicleId) {
        this.currentVehicleId = currentVehicleId;
    }

    public void setNewVrm(String newVrm) {
        this.newVrm = newVrm;
    }
}
