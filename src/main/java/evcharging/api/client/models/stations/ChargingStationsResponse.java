/*
 * Gson fills stations from the reply's "ChargeDevice" array; getStations returns that list itself,
 * or null when the key is absent.
 */
package evcharging.api.client.models.stations;

import com.google.gson.annotations.SerializedName;

import ev.charging.network.api.model.ChargeDevice;

import java.util.ArrayList;

public class ChargingStationsResponse {
    @SerializedName("ChargeDevice")
    private ArrayList<ChargeDevice> stations;

    public ArrayList<ChargeDevice> getStations() {
        return stations;
    }
}
