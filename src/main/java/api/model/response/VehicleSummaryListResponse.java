/*
 * Uses the same Vehicles key as VehicleListResponse but parses each entry as VehicleDetails
 * instead of Vehicle.
 */
package api.model.response;

import app.account.model.VehicleDetails;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

public class VehicleSummaryListResponse extends BaseResponse {
    @SerializedName("Vehicles")
    private ArrayList<VehicleDetails> vehicles;

    public ArrayList<VehicleDetails> getVehicles() {
        return vehicles;
    }
}
