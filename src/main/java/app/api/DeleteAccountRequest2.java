/*
 * Requests the vehicles of one provider: the stored id and the session access token read at create
 * time go to ParkingApi.getProviderVehicles.
 */
package app.api;

import android.content.Context;

import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager;

import app.api.manager.ApiSessionServiceBase;
import api.model.response.VehiclePreferences;
import app.parking.client.data.remote.api.ParkingApi;

import rx.Observable;

// Request class to get the vehicles of the provider with the supplied id
public class DeleteAccountRequest2 extends ApiSessionServiceBase<VehiclePreferences> {

    private String id;

    public DeleteAccountRequest2(Context context, String id) {
        super(context);
        this.id = id;
    }

    @Override
    protected Observable create(Context context, Object api) {
        // The id is forwarded as given; null or empty values are not checked before the call.
        return ((ParkingApi) api).getProviderVehicles(SessionManager.getInstance(context).getAccessToken(), id);
    }
}
