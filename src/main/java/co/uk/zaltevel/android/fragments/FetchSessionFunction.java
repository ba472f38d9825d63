package co.uk.zaltevel.android.fragments;

import android.app.Activity;

import java.util.Objects;

import app.account.request.CvvRequest;
import app.auth2.BearerRequest;

import rx.functions.Func1;
import rx.Observable;

public final class FetchSessionFunction implements Func1 {
    /**
     * Maps the user id to an observable request that tokenises the CVV in params.
     */
    public final UnpaidSessionDetailsFragment.CardPaymentParams params;
    public final Activity activity;

    public FetchSessionFunction(UnpaidSessionDetailsFragment.CardPaymentParams params, Activity activity) {
        this.params = params;
        this.activity = activity;
    }

    @Override
    public final Object call(Object obj) {
        UnpaidSessionDetailsFragment.CardPaymentParams params = this.params;
        String value = (String) obj;
        Objects.requireNonNull(params);
        Observable observable;
        // Only send the request when the parameters ask for it, otherwise emit null
        if (params.useCv2) {
            CvvRequest request = new CvvRequest();
            request.setUserId(value);
            request.setCvv(params.cv2);
            request.setSystemId(1);
            // The request runs with the activity's base context, and its system id is always 1.
            observable = new BearerRequest(this.activity.getBaseContext(), request).execute();
        } else {
            observable = Observable.just(null);
        }
        return observable;
    }
}
