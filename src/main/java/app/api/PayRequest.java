/*
 * Posts an app rating: the AppInfoRequest body given to the constructor goes, with the current
 * session access token, to ParkingApi.postRateApp.
 */
package app.api;

import android.content.Context;

import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager;

import app.account.request.AppInfoRequest;
import app.api.manager.ApiSessionServiceBase;
import api.model.response.BaseResponse;
import app.parking.client.data.remote.api.ParkingApi;

import rx.Observable;

// Request class to post an app rating
public class PayRequest extends ApiSessionServiceBase<BaseResponse> {
    private AppInfoRequest body;

    public PayRequest(Context context, AppInfoRequest body) {
        super(context);
        this.body = body;
    }

    @Override
    protected Observable create(Context context, Object api) {
        // The argument order is token, then body; the class declaration types the result as
        // BaseResponse.
        return ((ParkingApi) api).postRateApp(SessionManager.getInstance(context).getAccessToken(), body);
    }
}
