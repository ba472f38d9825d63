/*
 * Deletes one favourite: the reference given to the constructor and the current session access
 * token are passed to ParkingApi.deleteFavourite.
 */
package app.api;

import android.content.Context;

import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager;

import app.api.manager.ApiSessionServiceBase;
import api.model.response.BaseResponse;
import app.parking.client.data.remote.api.ParkingApi;

import rx.Observable;

// Request class to delete the supplied favourite
public class GetStatusRequest extends ApiSessionServiceBase<BaseResponse> {

    /**
     * Identifies the favourite to delete; it is sent unchanged as the second argument, after the
     * token.
     */
    private String reference;

    public GetStatusRequest(Context context, String reference) {
        super(context);
        this.reference = reference;
    }

    @Override
    protected Observable create(Context context, Object api) {
        return ((ParkingApi) api).deleteFavourite(SessionManager.getInstance(context).getAccessToken(), reference);
    }
}
