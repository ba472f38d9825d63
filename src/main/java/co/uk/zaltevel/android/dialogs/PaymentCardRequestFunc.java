package co.uk.zaltevel.android.dialogs;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

import app.account.request.CardDetails;
import api.model.response.CreateResultResponse;
import app.api.GetTariffRequest;

/**
 * Turns a CreateResultResponse into a GetTariffRequest observable for the newly created card.
 */
public final class PaymentCardRequestFunc implements Func1 {
    public final AddCardBottomDialog dialog;
    public final String cardExpiry;

    public PaymentCardRequestFunc(AddCardBottomDialog addCardBottomDialog, String cardExpiry) {
        this.dialog = addCardBottomDialog;
        this.cardExpiry = cardExpiry;
    }

    @Override
    public final Object call(Object obj) {
        AddCardBottomDialog addCardBottomDialog = this.dialog;
        String str = this.cardExpiry;
        CreateResultResponse createResultResponse = (CreateResultResponse) obj;
        // A response without a result or without a card throws NullPointerException here.
        String token = createResultResponse.getResult().getCard().getToken();
        String maskedNumber = createResultResponse.getResult().getCard().getMaskedNumber();
        CardDetails cardDetails = new CardDetails();
        cardDetails.setToken(token);
        // The expiry comes from the constructor, not from the response. The masked number also
        // serves as the label.
        cardDetails.setExpiryDate(str);
        cardDetails.setMaskedNumber(maskedNumber);
        cardDetails.setLabel(maskedNumber);
        r.f observeOn = new GetTariffRequest(addCardBottomDialog.getContext(), cardDetails).toObservable().x(r.t.a.c()).q(AndroidSchedulers.mainThread());
        return observeOn;
    }
}
