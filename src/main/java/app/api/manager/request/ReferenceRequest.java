/*
 * Fetches VehicleOptionsResponse from getVehicleInfo for the given reference string after
 * PageLoader supplies a token.
 */
package app.api.manager.request;

import android.content.Context;


import api.model.response.VehicleOptionsResponse;
import app.api.manager.ApiServiceBase;
import app.parking.client.data.remote.api.ParkingApi;

import rx.Observable;

public class ReferenceRequest extends ApiServiceBase<VehicleOptionsResponse> {

    /**
     * Sent as given; a null or empty reference is not checked before the call.
     */
    private String reference;

    public ReferenceRequest(Context context, String reference) {
        super(context);
        this.reference = reference;
    }

    @Override
    protected Observable create(final Context context, Object provider) {
        final ParkingApi api = (ParkingApi) provider;
        return new PageLoader(context).loadPage()
                .flatMap(token -> api.getVehicleInfo(token, reference));
    }

}
