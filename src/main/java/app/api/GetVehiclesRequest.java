/*
 * Fetches the user's details through ParkingApi.getUser, passing nothing but the access token that
 * SessionManager holds when create is called.
 */
package app.api;

import android.content.Context;

import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager;

import app.api.manager.ApiSessionServiceBase;
import api.model.response.UserDetails;
import app.parking.client.data.remote.api.ParkingApi;

import rx.Observable;

// Request class to get the user's details
public class GetVehiclesRequest extends ApiSessionServiceBase<UserDetails> {

    public GetVehiclesRequest(Context context) {
        super(context);
    }

    @Override
    protected Observable create(Context context, Object api) {
        // If the api object is not a ParkingApi, the cast throws ClassCastException.
        return ((ParkingApi) api).getUser(SessionManager.getInstance(context).getAccessToken());
    }
}
