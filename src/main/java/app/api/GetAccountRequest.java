package app.api;

import android.content.Context;

import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager;

import app.api.manager.ApiSessionServiceBase;
import api.model.response.VehicleListResponse;
import app.parking.client.data.remote.api.ParkingApi;

import rx.Observable;

// Request class to get the list of vehicles that have not been linked to the user's view
public class GetAccountRequest extends ApiSessionServiceBase<VehicleListResponse> {

    /**
     * No arguments beyond the context; the session token is the only input.
     */
    public GetAccountRequest(Context context) {
        super(context);
    }

    /**
     * The token is read each time create runs, not at construction.
     */
    @Override
    protected Observable create(Context context, Object api) {
        return ((ParkingApi) api).getUnconnectedVehicles(SessionManager.getInstance(context).getAccessToken());
    }
}
