/*
 * Adds a card by posting the stored CardDetails body with the session access token to
 * ParkingApi.postPaymentCard, and returns an observable typed for PaymentCardRefResponse.
 */
package app.api;

import android.content.Context;

import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager;

import app.account.request.CardDetails;
import app.api.manager.ApiSessionServiceBase;
import api.model.response.PaymentCardRefResponse;
import app.parking.client.data.remote.api.ParkingApi;

import rx.Observable;

// Request class to add a new card payment option
public class GetTariffRequest extends ApiSessionServiceBase<PaymentCardRefResponse> {

    private CardDetails body;

    public GetTariffRequest(Context context, CardDetails body) {
        super(context);
            this.body = body;
    }

    @Override
    protected Observable create(Context context, Object api) {
        // The token is fetched at this point, so it reflects the session at the time create runs.
        return ((ParkingApi) api).postPaymentCard(SessionManager.getInstance(context).getAccessToken(), body);
    }
}
