/*
 * Sends a card expiry update for one account. The constructor keeps the account id and the update
 * body, and create passes both, after the session access token, to ParkingApi.updatePaymentCard
 * and returns that observable.
 */
package app.api;

import android.content.Context;

import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager;

import app.account.request.CardExpiryRequest;
import app.api.manager.ApiSessionServiceBase;
import api.model.response.PaymentCardRefResponse;
import app.parking.client.data.remote.api.ParkingApi;

import rx.Observable;

// Request class to update the card payments details via the api
public class AccountUpdateRequest extends ApiSessionServiceBase<PaymentCardRefResponse> {
    private String accountId;

    private CardExpiryRequest update;

    public AccountUpdateRequest(Context context, String accountId, CardExpiryRequest update) {
        super(context);
        this.accountId = accountId;
        this.update = update;
    }

    @Override
    protected Observable create(Context context, Object api) {
        // The token is read from SessionManager when create runs, not when the request is built.
        return ((ParkingApi) api).updatePaymentCard(SessionManager.getInstance(context).getAccessToken(), accountId, update);
    }
}
