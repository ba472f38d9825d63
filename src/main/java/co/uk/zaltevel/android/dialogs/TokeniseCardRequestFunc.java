/*
 * Rx step that maps a user id to a card create request. It fills a CardRequest with the stored
 * card number and expiry, system id 1 and the given id, then returns a UserDetailsRequest
 * observable run on the io scheduler with results on the main thread. Its CreateResultResponse is
 * what PaymentCardRequestFunc reads the token from.
 */
package co.uk.zaltevel.android.dialogs;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import api.model.response.CreateResultResponse;

import app.account.request.CardRequest;
import app.auth2.UserDetailsRequest;

public final class TokeniseCardRequestFunc implements Func1<String, Observable<CreateResultResponse>> {
    public final AddCardBottomDialog dialog;
    public final String cardNumber;
    public final String cardExpiry;

    public TokeniseCardRequestFunc(AddCardBottomDialog addCardBottomDialog, String cardNumber, String cardExpiry) {
        this.dialog = addCardBottomDialog;
        this.cardNumber = cardNumber;
        this.cardExpiry = cardExpiry;
    }

    @Override
    public final Observable<CreateResultResponse> call(String userId) {
        CardRequest cardRequest = new CardRequest();
        cardRequest.setCardNumber(this.cardNumber);
        cardRequest.setExpiryDate(this.cardExpiry);
        cardRequest.setSystemId(1);
        cardRequest.setUserId(userId);
        // Each call builds a new request, so re-running the chain sends the card details again.
        Observable<CreateResultResponse> observable = new UserDetailsRequest(this.dialog.getContext(), cardRequest).toObservable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        return observable;
    }
}
