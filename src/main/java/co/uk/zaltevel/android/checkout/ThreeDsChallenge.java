/*
 * Holds what one 3-D Secure challenge needs and starts it on the SDK only when subscribed, with
 * ThreeDsCallback turning the SDK's answer into Rx signals.
 */
package co.uk.zaltevel.android.checkout;

import android.app.Activity;

import com.cardinalcommerce.cardinalmobilesdk.Cardinal;

import rx.Observable;

public class ThreeDsChallenge {
    private final Cardinal sdk;
    private final String processorId;
    private final String transactionId;
    /**
     * Not used by start itself; ThreeDsCallback copies it into the error, failure and unknown-code
     * throwables.
     */
    final String reference;

    public ThreeDsChallenge(Cardinal sdk, String processorId, String transactionId, String referenceId) {
        this.sdk = sdk;
        this.processorId = processorId;
        this.transactionId = transactionId;
        this.reference=referenceId;
    }

    /**
     * Each subscription calls sdk.cca_continue, and ThreeDsCallback reports the result to that subscriber.
     */
    public Observable<String> start(final Activity activity) {
        return Observable.create(subscriber -> sdk.cca_continue(processorId, transactionId, activity, new ThreeDsCallback(this, subscriber)));
    }

}
