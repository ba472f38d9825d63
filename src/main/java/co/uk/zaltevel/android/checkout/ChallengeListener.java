package co.uk.zaltevel.android.checkout;

import com.cardinalcommerce.cardinalmobilesdk.models.ValidateResponse;
import com.cardinalcommerce.cardinalmobilesdk.services.CardinalInitService;

import rx.Subscriber;

class ChallengeListener implements CardinalInitService {

    final Subscriber subscriber;

    ChallengeListener(TokenFetcher self, Subscriber subscriber) {
        this.subscriber = subscriber;
    }

    @Override
    public void onSetupCompleted(String serverJWT) {
        subscriber.onNext(serverJWT);
    }

    /**
     * A failed validation becomes an error whose message is validateResponse.getErrorDescription(). The jwt argument
     * is not passed on.
     */
    @Override
    public void onValidated(ValidateResponse validateResponse, String jwt) {
        subscriber.onError(new Throwable(validateResponse.getErrorDescription()));
    }
}
