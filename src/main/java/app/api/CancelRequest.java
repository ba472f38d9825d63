/*
 * Sends the stored communication preferences body through
 * ParkingApi.updateCommunicationPreferences, with the session access token current at create time,
 * and returns that observable.
 */
package app.api;

import android.content.Context;

import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager;

import app.account.request.CommunicationPreferencesRequest;
import app.api.manager.ApiSessionServiceBase;
import api.model.response.BaseResponse;
import app.parking.client.data.remote.api.ParkingApi;

import rx.Observable;

// Request class to post the user's communication preferences
public class CancelRequest extends ApiSessionServiceBase<BaseResponse> {
    private CommunicationPreferencesRequest body;

    public CancelRequest(Context context, CommunicationPreferencesRequest body) {
        super(context);
            this.body = body;
    }

    @Override
    protected Observable create(Context context, Object api) {
        // The api object is cast to ParkingApi, so any other type throws ClassCastException here
        // rather than at construction.
        return ((ParkingApi) api).updateCommunicationPreferences(SessionManager.getInstance(context).getAccessToken(), body);
    }
}
