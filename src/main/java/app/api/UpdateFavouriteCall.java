/*
 * Sends a vehicle update body for the favourite with the given id, using the current access token,
 * and parses the reply as the updated favourite vehicle.
 */
package app.api;

import android.content.Context;

import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager;

import app.api.manager.ApiSessionServiceBase;
import api.model.response.FavouriteVehicle;
import app.account.request.VehicleUpdateRequest;
import app.parking.client.data.remote.api.ParkingApi;

import rx.Observable;

// Request class to update the supplied favourite
public class UpdateFavouriteCall extends ApiSessionServiceBase<FavouriteVehicle> {

    /**
     * Boxed, so a null id is not caught here and reaches updateFavourite as null.
     */
    private Integer id;
    private VehicleUpdateRequest body;

    public UpdateFavouriteCall(Context context, Integer id, VehicleUpdateRequest body) {
        super(context);
        this.id = id;
        this.body = body;
    }

    @Override
    protected Observable create(Context context, Object api) {
        return ((ParkingApi) api).updateFavourite(SessionManager.getInstance(context).getAccessToken(), id, body);
    }
}
