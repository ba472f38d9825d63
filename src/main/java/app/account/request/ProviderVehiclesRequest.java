/*
 * Sends a provider id with a list of VehicleDetails as a JSON array under "Vehicles". The list
 * reference is kept as passed, and providerId, a primitive int, defaults to 0.
 */
package app.account.request;

import app.account.model.VehicleDetails;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

public class ProviderVehiclesRequest {
    @SerializedName("ProviderId")
    private int providerId;
    @SerializedName("Vehicles")
    private ArrayList<VehicleDetails> vehicles;

    public void setProviderId(int providerId) {
        this.providerId = providerId;
    }

    public void setVehicles(ArrayList<VehicleDetails> vehicles) {
        this.vehicles = vehicles;
    }
}
