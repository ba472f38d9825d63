/*
 * Combines a door id, a Vrm string and a zone number into one JSON body. The door id is a
 * primitive int and is always written, defaulting to 0.
 */
package app.account.request;

import com.google.gson.annotations.SerializedName;

public class DoorZoneRequest {
    @SerializedName("DoorId")
    private int doorId;
    @SerializedName("Vrm")
    private String vrm;
    @SerializedName("ZoneNumber")
    private String zoneNumber;

    public void setDoorId(int doorId) {
        this.doorId = doorId;
    }

    public void setVrm(String vrm) {
        this.vrm = vrm;
    }

    public void setZoneNumber(String zoneNumber) {
        this.zoneNumber = zoneNumber;
    }
}
