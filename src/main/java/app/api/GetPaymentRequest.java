/*
 * Posts a connected vehicle from a QrCodeRequest body. Create calls
 * ParkingApi.postConnectedVehicle with the create-time access token and that body, yielding an
 * observable typed for VehicleWrapper.
 */
package app.api;

import android.content.Context;

import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager;

import app.account.request.QrCodeRequest;
import app.api.manager.ApiSessionServiceBase;
import api.model.response.VehicleWrapper;
import app.parking.client.data.remote.api.ParkingApi;

import rx.Observable;

// Request class to post a connected vehicle via the api
public class GetPaymentRequest extends ApiSessionServiceBase<VehicleWrapper> {
    /**
     * Set only by the constructor and never changed here, so one instance always posts the same
     * body.
     */
    private QrCodeRequest body;

    public GetPaymentRequest(Context context, QrCodeRequest body) {
        super(context);
            this.body = body;
    }

    @Override
    protected Observable create(Context context, Object api) {
        return ((ParkingApi) api).postConnectedVehicle(SessionManager.getInstance(context).getAccessToken(), body);
    }
}
