/*
 * Posts a UserCliRequest body to ParkingApi.postDetailsChecked, along with the access token
 * SessionManager holds when create runs, and returns that call's observable.
 */
package app.api;

import android.content.Context;

import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager;

import app.account.request.UserCliRequest;
import app.api.manager.ApiSessionServiceBase;
import api.model.response.BaseResponse;
import app.parking.client.data.remote.api.ParkingApi;

import rx.Observable;

// Request class to post that the user's details have been checked
public class GetLimitsRequest extends ApiSessionServiceBase<BaseResponse> {

    private UserCliRequest body;

    public GetLimitsRequest(Context context, UserCliRequest body) {
        super(context);
            this.body = body;
    }

    @Override
    protected Observable create(Context context, Object api) {
        // An api argument that is not a ParkingApi makes this cast throw ClassCastException.
        return ((ParkingApi) api).postDetailsChecked(SessionManager.getInstance(context).getAccessToken(), body);
    }
}
