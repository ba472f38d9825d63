package co.uk.zaltevel.android.fragments;

import android.app.Activity;

import java.util.Objects;

import app.account.request.CvvRequest;
import lib.core.app.api.client.data.service.payment.card.CvvRequestTask;

import rx.functions.Func1;
import rx.Observable;

public final class FetchSessionFunction implements Func1 {
    /**
     * Maps an entered CVV string to an observable request for the card in params.
     */
    public final CardPaymentFragment.CardPaymentParams params;
    public final Activity activity;

    public FetchSessionFunction(CardPaymentFragment.CardPaymentParams params, Activity activity) {
        this.params = params;
        this.activity = activity;
    }

    @Override
    public final Object call(Object obj) {
        CardPaymentFragment.CardPaymentParams params = this.params;
        Activity activity = this.activity;
        String value = (String) obj;
        Objects.requireNonNull(params);
        Observable observable;
        // Only send the request when the parameters ask for it, otherwise emit null
        if (params.cvvRequired) {
            CvvRequest request = new CvvRequest();
            request.setCardId(params.cardId);
            request.setCvv(value);
            request.setType(1);
            // The request runs with the activity's base context, and its type is always 1.
            observable = new CvvRequestTask(activity.getBaseContext(), request).execute();
        } else {
            observable = Observable.just(null);
        }
        return observable;
    }
}
