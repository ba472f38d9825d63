/*
 * Posts a verify-code body to the API's user mobile endpoint, with the session's current access
 * token, and reads the reply only as a base response.
 */
package app.api;

import android.content.Context;

import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager;

import app.api.manager.ApiSessionServiceBase;
import api.model.response.BaseResponse;
import app.account.request.VerifyCodeRequest;
import app.parking.client.data.remote.api.ParkingApi;

import rx.Observable;

// Request class to post the user's mobile number
public class SecondaryMobileRequest extends ApiSessionServiceBase<BaseResponse> {

    /**
     * Kept by reference, not copied, so changes made to the body before create runs are what gets
     * posted.
     */
    private VerifyCodeRequest body;

    public SecondaryMobileRequest(Context context, VerifyCodeRequest body) {
        super(context);
        this.body = body;
    }

    @Override
    protected Observable create(Context context, Object api) {
        return ((ParkingApi) api).postUserMobile(SessionManager.getInstance(context).getAccessToken(), body);
    }
}
