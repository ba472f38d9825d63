/*
 * Reads the Vehicles key into a list of Vehicle objects, null when the key is absent.
 */
package api.model.response;

import app.account.model.Vehicle;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

public class VehicleListResponse extends BaseResponse {
    @SerializedName("Vehicles")
    private ArrayList<Vehicle> vehicles;

    public ArrayList<Vehicle> getVehicles() {
        return vehicles;
    }
}
