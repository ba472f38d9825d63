/*
 * Reads a Preferred string beside a Vehicles list of Vehicle objects; only the list has a getter,
 * and it is null when its key is absent.
 */
package api.model.response;

import app.account.model.Vehicle;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

public class VehiclePreferences extends BaseResponse {
    @SerializedName("Preferred")
    private String preferred;
    @SerializedName("Vehicles")
    private ArrayList<Vehicle> vehicles;

    public ArrayList<Vehicle> getVehicles() {
        return vehicles;
    }
}
