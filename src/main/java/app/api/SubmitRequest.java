/*
 * Saves a favourite by posting the VehicleDetails body through ParkingApi.postFavourite, after the
 * access token SessionManager returns when create runs.
 */
package app.api;

import android.content.Context;

import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager;

import app.account.request.VehicleDetails;
import app.api.manager.ApiSessionServiceBase;
import api.model.response.BaseResponse;
import app.parking.client.data.remote.api.ParkingApi;

import rx.Observable;

// Request class to post a new favourite against the user's account
public class SubmitRequest extends ApiSessionServiceBase<BaseResponse> {

    /**
     * Holds the favourite's details; it is set once in the constructor and passed to postFavourite
     * without changes.
     */
    private VehicleDetails body;

    public SubmitRequest(Context context, VehicleDetails body) {
        super(context);
            this.body = body;
    }

    @Override
    protected Observable create(Context context, Object api) {
        return ((ParkingApi) api).postFavourite(SessionManager.getInstance(context).getAccessToken(), body);
    }
}
