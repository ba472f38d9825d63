/*
 * Requests an access token for a resource: the ResourceIdentifierRequest body and the user's
 * current session token go to ParkingApi.postAccessToken, and the resulting observable is
 * returned.
 */
package app.api;

import android.content.Context;

import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager;

import app.account.request.ResourceIdentifierRequest;
import app.api.manager.ApiSessionServiceBase;
import api.model.response.ResourceAccessTokenResponse;
import app.parking.client.data.remote.api.ParkingApi;

import rx.Observable;

// Request class to get an access token for the supplied resource
public class GetCouponRequest extends ApiSessionServiceBase<ResourceAccessTokenResponse> {
    private ResourceIdentifierRequest body;

    public GetCouponRequest(Context context, ResourceIdentifierRequest body) {
        super(context);
            this.body = body;
    }

    @Override
    protected Observable create(Context context, Object api) {
        // Two tokens are involved: the session token sent as the first argument, and the resource
        // token typed by ResourceAccessTokenResponse.
        return ((ParkingApi) api).postAccessToken(SessionManager.getInstance(context).getAccessToken(), body);
    }
}
