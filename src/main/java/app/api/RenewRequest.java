/*
 * Signs up a connected account by posting the stored AuthorizationRequest body, with the
 * create-time session access token, through ParkingApi.postConnectedAccountSignup. The resulting
 * observable is typed for VehicleSummaryListResponse.
 */
package app.api;

import android.content.Context;

import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager;

import app.account.request.AuthorizationRequest;
import app.api.manager.ApiSessionServiceBase;
import api.model.response.VehicleSummaryListResponse;
import app.parking.client.data.remote.api.ParkingApi;

import rx.Observable;

// Request class to sign up a connected account
public class RenewRequest extends ApiSessionServiceBase<VehicleSummaryListResponse> {

    private AuthorizationRequest body;

    public RenewRequest(Context context, AuthorizationRequest body) {
        super(context);
            this.body = body;
    }

    @Override
    protected Observable create(Context context, Object api) {
        // The token is looked up on every create call, while the body stays the one given at
        // construction.
        return ((ParkingApi) api).postConnectedAccountSignup(SessionManager.getInstance(context).getAccessToken(), body);
    }
}
