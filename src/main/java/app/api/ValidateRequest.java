/*
 * Checks a booking's price by posting the stored BookingSummaryRequest, with the current session
 * access token, to ParkingApi.postPriceCheck. It returns an observable typed for
 * AdditionalRcResponse.
 */
package app.api;

import android.content.Context;

import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager;

import app.account.request.BookingSummaryRequest;
import app.api.manager.ApiSessionServiceBase;
import api.model.response.AdditionalRcResponse;
import app.parking.client.data.remote.api.ParkingApi;

import rx.Observable;

// Request class to check the price for the supplied booking details
public class ValidateRequest extends ApiSessionServiceBase<AdditionalRcResponse> {
    private BookingSummaryRequest body;

    public ValidateRequest(Context context, BookingSummaryRequest body) {
        super(context);
            this.body = body;
    }

    @Override
    protected Observable create(Context context, Object api) {
        // Each create call sends the same body, with the token as it stands at that moment.
        return ((ParkingApi) api).postPriceCheck(SessionManager.getInstance(context).getAccessToken(), body);
    }
}
