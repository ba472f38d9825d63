/*
 * Deletes the payment card whose id was given to the constructor, by passing that id and the
 * current session token to ParkingApi.deletePaymentCard.
 */
package app.api;

import android.content.Context;

import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager;

import app.api.manager.ApiSessionServiceBase;
import api.model.response.BaseResponse;
import app.parking.client.data.remote.api.ParkingApi;

import rx.Observable;

// Request class to delete the payment card with the supplied id
public class GetHistoryRequest extends ApiSessionServiceBase<BaseResponse> {

    private String id;
    public GetHistoryRequest(Context context, String id) {
        super(context);
        this.id = id;
    }

    @Override
    protected Observable create(Context context, Object api) {
        // The id is stored once in the constructor, so each create call targets the same card.
        return ((ParkingApi) api).deletePaymentCard(SessionManager.getInstance(context).getAccessToken(), id);
    }
}
