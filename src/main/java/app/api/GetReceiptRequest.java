/*
 * Deletes the connected vehicle whose id was stored at construction. The id goes with the session
 * access token to ParkingApi.deleteConnectedVehicle, and an observable typed for SimpleResponse is
 * returned.
 */
package app.api;

import android.content.Context;

import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager;

import app.api.manager.ApiSessionServiceBase;
import api.model.response.SimpleResponse;
import app.parking.client.data.remote.api.ParkingApi;

import rx.Observable;

// Request class to delete the connected vehicle with the supplied id
public class GetReceiptRequest extends ApiSessionServiceBase<SimpleResponse> {

    private String id;

    public GetReceiptRequest(Context context, String id) {
        super(context);
        this.id = id;
    }

    @Override
    protected Observable create(Context context, Object api) {
        // The id goes second, after the token read from SessionManager on this call.
        return ((ParkingApi) api).deleteConnectedVehicle(SessionManager.getInstance(context).getAccessToken(), id);
    }
}
