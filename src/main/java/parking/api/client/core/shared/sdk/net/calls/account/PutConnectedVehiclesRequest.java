/*
 * Sends a vehicle list to the parking API through updateConnectedVehicles, with the access token
 * SessionManager holds at the moment create runs, not when the request is built.
 */
package parking.api.client.core.shared.sdk.net.calls.account;

import android.content.Context;

import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager;

import app.api.manager.ApiSessionServiceBase;
import app.account.request.ProviderVehiclesRequest;
import api.model.response.PlainResponse;
import app.parking.client.data.remote.api.ParkingApi;

import rx.Observable;

// Request class to put the vehicles imported from a connected provider account
public class PutConnectedVehiclesRequest extends ApiSessionServiceBase<PlainResponse> {

    private ProviderVehiclesRequest body;

    public PutConnectedVehiclesRequest(Context context, ProviderVehiclesRequest body) {
        super(context);
        this.body = body;
    }

    @Override
    protected Observable create(Context context, Object api) {
        // The api argument must be a ParkingApi; any other object fails this cast with a
        // ClassCastException.
        return ((ParkingApi) api).updateConnectedVehicles(SessionManager.getInstance(context).getAccessToken(), body);
    }
}
