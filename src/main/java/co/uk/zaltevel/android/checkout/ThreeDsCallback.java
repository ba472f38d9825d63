/*
 * Turns the verification SDK's validation result into a single Rx signal for the challenge
 * subscriber: a payload string, an empty string, or one of several typed throwables, most carrying
 * the challenge reference. Nothing here calls onCompleted.
 */
package co.uk.zaltevel.android.checkout;

import android.content.Context;
import android.text.TextUtils;

import co.uk.zaltevel.android.booking.ThreeDsCancelThrowable;
import co.uk.zaltevel.android.booking.ThreeDsCardinalThrowable;
import co.uk.zaltevel.android.booking.ThreeDsErrorThrowable;
import co.uk.zaltevel.android.booking.ThreeDsFailedThrowable;
import co.uk.zaltevel.android.booking.ThreeDsTimeoutThrowable;

import com.cardinalcommerce.cardinalmobilesdk.models.CardinalActionCode;
import com.cardinalcommerce.cardinalmobilesdk.models.ValidateResponse;
import com.cardinalcommerce.cardinalmobilesdk.services.CardinalValidateReceiver;

import rx.Subscriber;

/**
 * Each call to onValidated(...) ends in exactly one call on callback: onNext with a payload string,
 * or onError with a throwable.
 */
class ThreeDsCallback implements CardinalValidateReceiver {

    /**
     * Subscriber created by ThreeDsChallenge.start for one subscription.
     */
    final Subscriber callback;
    /**
     * Read only for its reference, which goes into the error, failure and unknown-code throwables.
     */
    final ThreeDsChallenge challenge;

    ThreeDsCallback(ThreeDsChallenge self, Subscriber callback) {
        this.challenge=self;
        this.callback = callback;
    }

    /**
     * result is dereferenced straight away, so a null result throws here.
     */
    @Override
    public void onValidated(Context context, ValidateResponse result, String payload) {
        // Codes are compared upper-cased. A null code becomes "(none)" and falls through to
        // default.
        String actionCode = (result.getActionCode() != null)
                ? result.getActionCode().name().toUpperCase()
                : "(none)";

        // Matching is on the enum constant's name, so CardinalActionCode.SUCCESS becomes "SUCCESS"
        // and takes the first case, while CANCEL and TIMEOUT reach default.
        switch (actionCode) {

            case "SUCCESS":
                // A success without a payload is reported as an error, with the result's error
                // number and description.
                if (!TextUtils.isEmpty(payload)) {
                    callback.onNext(payload);
                } else {
                    ThreeDsErrorThrowable t = new ThreeDsErrorThrowable(
                            result.getErrorNumber(),
                            result.getErrorDescription(),
                            challenge.reference
                    );
                    callback.onError(t);
                }
                break;

            // No action never errors: a null or empty payload is sent on as an empty string, which
            // PaymentFlow.handleSessionCreated then stores as the JWT.
            case "NOACTION":
                if (!TextUtils.isEmpty(payload)) {
                    callback.onNext(payload);

                } else {

                    callback.onNext("");
                }
                break;

            // Error and failure differ only in throwable type, so subscribers can tell them apart
            // by class.
            case "ERROR":
                ThreeDsErrorThrowable error = new ThreeDsErrorThrowable(
                        result.getErrorNumber(),
                        result.getErrorDescription(),
                        challenge.reference);
                callback.onError(error);
                break;

            case "FAILURE":
                ThreeDsFailedThrowable failure = new ThreeDsFailedThrowable(
                        result.getErrorNumber(),
                        result.getErrorDescription(),
                        challenge.reference);
                callback.onError(failure);
                break;

            default:
                // For other codes, result.getActionCode() decides the outcome. Cancel and timeout get their
                // own throwables with no reference. Anything else carries the raw code and the
                // challenge reference.
                if (result.getActionCode() == CardinalActionCode.CANCEL) {
                    // customer clicked cancel button
                    ThreeDsCancelThrowable t = new ThreeDsCancelThrowable();
                    callback.onError(t);
                } else if (result.getActionCode() == CardinalActionCode.TIMEOUT) {
                    ThreeDsTimeoutThrowable t = new ThreeDsTimeoutThrowable();
                    callback.onError(t);
                } else {
                    // The description is used both as the message and as the cause's message.
                    ThreeDsCardinalThrowable t = new ThreeDsCardinalThrowable(
                            result.getErrorDescription(),
                            new Throwable(result.getErrorDescription()),
                            challenge.reference
                    );
                    callback.onError(t);
                }
                break;
        }

    }
}
