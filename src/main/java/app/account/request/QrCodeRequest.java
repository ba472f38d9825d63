/*
 * Carries QR code contents with hashed GCID and VIN strings, a provider id and a vehicle id for
 * Gson serialization. The setters store the strings as given and compute nothing.
 */
package app.account.request;

import com.google.gson.annotations.SerializedName;

public class QrCodeRequest {
    @SerializedName("HashedGCID")
    private String hashedGcid;
    @SerializedName("HashedVIN")
    private String hashedVin;
    @SerializedName("ProviderId")
    private int providerId;
    @SerializedName("QRcontents")
    private String qrContents;
    /**
     * The key is lower-case "vehicleId", unlike "VehicleId" elsewhere, because the JSON uses the
     * annotation string verbatim.
     */
    @SerializedName("vehicleId")
    private String vehicleId;

    public void setHashedGcid(String hashedGcid) {
        this.hashedGcid = hashedGcid;
    }

    public void setHashedVin(String hashedVin) {
        this.hashedVin = hashedVin;
    }

    public void setProviderId(int providerId) {
        this.providerId = providerId;
    }

    public void setQrContents(String qrContents) {
        this.qrContents = qrContents;
    }

    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }

}
