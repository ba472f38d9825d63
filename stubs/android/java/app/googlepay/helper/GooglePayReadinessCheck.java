/*
 * Stand-in for the Google Pay request helper library (app.googlepay.helper, shrunk in the app to
 * j.h.a.*), which Maven Central does not serve. Members: those the app calls. Each subscription asks
 * the payments client whether Google Pay can take the given request and emits the answer.
 */
package app.googlepay.helper;

import com.google.android.gms.wallet.IsReadyToPayRequest;
import com.google.android.gms.wallet.PaymentsClient;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;

public class GooglePayReadinessCheck implements Observable.OnSubscribe<Boolean> {
    private final JSONObject request;
    private final PaymentsClient paymentsClient;

    public GooglePayReadinessCheck(JSONObject request, PaymentsClient paymentsClient) {
        this.request = request;
        this.paymentsClient = paymentsClient;
    }

    @Override
    public void call(Subscriber<? super Boolean> subscriber) {
        paymentsClient.isReadyToPay(IsReadyToPayRequest.fromJson(request.toString())).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                subscriber.onNext(task.getResult());
                subscriber.onCompleted();
            } else {
                subscriber.onError(task.getException());
            }
        });
    }
}
