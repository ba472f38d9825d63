/*
 * Maps a favouriteId key, which has a lowercase first letter, and a Vehicle key read as a
 * ParkingSession.
 */
package api.model.response;

import app.account.model.ParkingSession;
import com.google.gson.annotations.SerializedName;

public class FavouriteVehicle extends BaseResponse {
    @SerializedName("favouriteId")
    private String favouriteId;
    @SerializedName("Vehicle")
    private ParkingSession vehicle;
}
