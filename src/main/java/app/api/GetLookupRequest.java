/*
 * Passes the code given at construction, after the session access token, to
 * ParkingApi.getConnectedAccountSignupUrl and returns the resulting observable, typed for
 * SignUpResponse.
 */
package app.api;

import android.content.Context;

import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager;

import app.api.manager.ApiSessionServiceBase;
import api.model.response.SignUpResponse;
import app.parking.client.data.remote.api.ParkingApi;

import rx.Observable;

// Request class to get the sign-up url for a connected account
public class GetLookupRequest extends ApiSessionServiceBase<SignUpResponse> {

    /**
     * Kept unchanged from the constructor and sent as the second argument; null is not rejected.
     */
    private String code;

    public GetLookupRequest(Context context, String code) {
        super(context);
        this.code = code;
    }

    @Override
    protected Observable create(Context context, Object api) {
        return ((ParkingApi) api).getConnectedAccountSignupUrl(SessionManager.getInstance(context).getAccessToken(), code);
    }
}
