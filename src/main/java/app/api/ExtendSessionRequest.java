package app.api;

import android.content.Context;

import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager;

import app.account.request.VehicleChangeRequest;
import app.api.manager.ApiSessionServiceBase;
import api.model.response.EmptyResponse;
import app.parking.client.data.remote.api.ParkingApi;

import rx.Observable;

// Request class to post a vehicle change for a session
public class ExtendSessionRequest extends ApiSessionServiceBase<EmptyResponse> {
    // The vehicle details for the request
    private VehicleChangeRequest body;

    /**
     * The body is stored as given and sent unchanged.
     */
    public ExtendSessionRequest(Context context, VehicleChangeRequest body) {
        super(context);
            this.body = body;
    }

    /**
     * Posts the vehicle change with the session token read at call time. The reply type is
     * EmptyResponse.
     */
    @Override
    protected Observable create(Context context, Object api) {
        return ((ParkingApi) api).postSessionVehicle(SessionManager.getInstance(context).getAccessToken(), body);
    }
}
