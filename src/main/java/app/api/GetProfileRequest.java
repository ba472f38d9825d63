/*
 * Fetches the provider list by calling ParkingApi.getProviders with just the current session
 * access token; the request holds no fields of its own.
 */
package app.api;

import android.content.Context;

import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager;

import app.api.manager.ApiSessionServiceBase;
import api.model.response.ProviderListResponse;
import app.parking.client.data.remote.api.ParkingApi;

import rx.Observable;

// Request class to get the providers
public class GetProfileRequest extends ApiSessionServiceBase<ProviderListResponse> {

    public GetProfileRequest(Context context) {
        super(context);
    }

    @Override
    protected Observable create(Context context, Object api) {
        // Each create call invokes getProviders again, since nothing is cached here.
        return ((ParkingApi) api).getProviders(SessionManager.getInstance(context).getAccessToken());
    }
}
