/*
 * Holds the same Duration, Nickname and VehicleID keys as VehicleDetails, without a zone id, for
 * Gson to serialize. Only the nickname can be read back.
 */
package app.account.request;

import app.account.model.Duration;
import com.google.gson.annotations.SerializedName;

public class VehicleUpdateRequest {
    @SerializedName("Duration")
    private Duration duration;
    @SerializedName("Nickname")
    private String nickname;
    @SerializedName("VehicleID")
    private String vehicleId;

    public void setNickname(String nickname) {
        this.nickname = nickname;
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
