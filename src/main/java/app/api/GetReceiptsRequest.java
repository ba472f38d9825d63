/*
 * Asks for an archive verification code by posting the MobileRequest body through
 * ParkingApi.postArchiveVerificationCode, with the session token current at create time.
 */
package app.api;

import android.content.Context;

import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager;

import app.account.request.MobileRequest;
import app.api.manager.ApiSessionServiceBase;
import api.model.response.MessageResponse2;
import app.parking.client.data.remote.api.ParkingApi;

import rx.Observable;

// Request class to post an archive verification code request
public class GetReceiptsRequest extends ApiSessionServiceBase<MessageResponse2> {

    private MobileRequest body;

    public GetReceiptsRequest(Context context, MobileRequest body) {
        super(context);
            this.body = body;
    }

    @Override
    protected Observable create(Context context, Object api) {
        // The body reference kept by the constructor is passed as it is; no copy is made here.
        return ((ParkingApi) api).postArchiveVerificationCode(SessionManager.getInstance(context).getAccessToken(), body);
    }
}
