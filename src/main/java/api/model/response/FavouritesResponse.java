/*
 * Reads the Favourites key into a list of ParkingSession objects; the list is null when the key is
 * absent.
 */
package api.model.response;

import app.account.model.ParkingSession;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

public class FavouritesResponse extends BaseResponse {
    @SerializedName("Favourites")
    private ArrayList<ParkingSession> favourites;

    public ArrayList<ParkingSession> getFavourites() {
        return favourites;
    }
}
