/*
 * Rx step that turns the result of a card create call into the next request. It reads the token
 * and last four digits from the response, builds CardDetails from them and the stored expiry, and
 * returns a GetTariffRequest observable that runs on the io scheduler and delivers on the main
 * thread.
 */
package co.uk.zaltevel.android.dialogs;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import app.account.request.CardDetails;
import app.api.GetTariffRequest;
import api.model.response.CreateResultResponse;
import api.model.response.PaymentCardRefResponse;

public final class PaymentCardRequestFunc implements Func1<CreateResultResponse, Observable<PaymentCardRefResponse>> {
    public final AddCardBottomDialog dialog;
    public final String cardExpiry;

    public PaymentCardRequestFunc(AddCardBottomDialog addCardBottomDialog, String cardExpiry) {
        this.dialog = addCardBottomDialog;
        this.cardExpiry = cardExpiry;
    }

    @Override
    public final Observable<PaymentCardRefResponse> call(CreateResultResponse createResultResponse) {
        // The token from the response, not the raw card number, goes into the card number field.
        // getCreateResult().getData() is dereferenced with no null check, so a response without
        // data throws here.
        String token = createResultResponse.getCreateResult().getData().getToken();
        String maskedNumber = createResultResponse.getCreateResult().getData().getLastFour();
        CardDetails cardDetails = new CardDetails();
        cardDetails.setCardNumber(token);
        // The expiry comes from the constructor, not from the response. The last four digits fill
        // both the card end and the last-four fields.
        cardDetails.setCardExpiry(this.cardExpiry);
        cardDetails.setCardEnd(maskedNumber);
        cardDetails.setCardLastFour(maskedNumber);
        // Each call builds a fresh request using the dialog's context as it is at call time.
        // subscribeOn(io) keeps the network work off the main thread, and observeOn(mainThread)
        // lets subscribers update views directly.
        Observable<PaymentCardRefResponse> observable = new GetTariffRequest(this.dialog.getContext(), cardDetails).toObservable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        return observable;
    }
}
