/*
 * Holds one Vehicle read from the Vehicle key, without an accessor.
 */
package api.model.response;

import app.account.model.Vehicle;
import com.google.gson.annotations.SerializedName;

public class VehicleWrapper extends BaseResponse {
    @SerializedName("Vehicle")
    private Vehicle vehicle;
}
