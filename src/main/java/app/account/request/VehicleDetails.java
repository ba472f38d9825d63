/*
 * Describes one vehicle entry for Gson: a Duration object, a nickname, a vehicle id and a numeric
 * zone id. The nickname getter lets callers read it back.
 */
package app.account.request;

import app.account.model.Duration;
import com.google.gson.annotations.SerializedName;

public class VehicleDetails {
    @SerializedName("Duration")
    private Duration duration;
    @SerializedName("Nickname")
    private String nickname;
    @SerializedName("VehicleID")
    private String vehicleId;
    /**
     * Primitive int, so ZoneId is always written as a JSON number, 0 if unset, while the booking
     * requests send ZoneId as a string.
     */
    @SerializedName("ZoneId")
    private int zoneId;

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setZoneId(int zoneId) {
        this.zoneId = zoneId;
    }

    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }

    public void setDuration(Duration duration) {
        this.duration = duration;
    }


    public String getNickname() {
        return nickname;
    }
}
