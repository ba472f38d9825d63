package app.api;

import android.content.Context;

import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager;

import app.api.manager.ApiSessionServiceBase;
import api.model.response.ProviderListResponse;
import app.auth.ParkingApi;

import r.f;

// Request class to get the providers
public class GetProfileRequest extends ApiSessionServiceBase<ProviderListResponse> {

    /**
     * No arguments beyond the context; the session token is the only input.
     */
    public GetProfileRequest(Context context) {
        super(context);
    }

    /**
     * The token is read each time create runs.
     */
    @Override
    protected f create(Context context, Object api) {
        return ((ParkingApi) api).getProviders(SessionManager.getInstance(context).getAccessToken());
    }
}
