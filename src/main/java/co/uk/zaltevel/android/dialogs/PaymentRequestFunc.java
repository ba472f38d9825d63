/*
 * Rx mapping function that takes UserDetails, puts its mobile number into a UserCliRequest and
 * returns a GetLimitsRequest observable built with the stored context. Unlike the card functions,
 * it applies no schedulers, so the caller's chain decides threading.
 */
package co.uk.zaltevel.android.dialogs;

import android.content.Context;

import rx.functions.Func1;

import app.account.request.UserCliRequest;
import api.model.response.UserDetails;
import app.api.GetLimitsRequest;

public final class PaymentRequestFunc implements Func1 {
    public final Context context;

    public PaymentRequestFunc(Context context) {
        this.context = context;
    }

    @Override
    public final Object call(Object obj) {
        UserDetails userDetails = (UserDetails) obj;
        UserCliRequest userCliRequest = new UserCliRequest();
        userCliRequest.setUserCli(userDetails.getMobile());
        return new GetLimitsRequest(this.context, userCliRequest).toObservable();
    }
}
