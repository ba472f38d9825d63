package co.uk.zaltevel.android.rxtasks

import android.app.Activity
import android.content.Context
import androidx.annotation.Keep
import co.uk.zaltevel.android.booking.ThreeDsCancelThrowable
import co.uk.zaltevel.android.booking.ThreeDsTimeoutThrowable
import co.uk.zaltevel.android.exceptions.threeDs.ThreeDsCardinalThrowable
import co.uk.zaltevel.android.exceptions.threeDs.ThreeDsErrorThrowable
import co.uk.zaltevel.android.exceptions.threeDs.ThreeDsFailedThrowable
import co.uk.zaltevel.android.utils.CrashLogger
import com.cardinalcommerce.cardinalmobilesdk.Cardinal
import com.cardinalcommerce.cardinalmobilesdk.models.CardinalActionCode
import com.cardinalcommerce.cardinalmobilesdk.models.ValidateResponse
import rx.Observable
import rx.Subscriber
import java.util.Locale

/**
 * Use the [Observable] returned from the method [authenticate] to subscribe for the JWT
 * result of the 3DS authentication of the current transaction.
 */
open class ZaltevelCardinalContinue(
        private val cardinal: Cardinal,
        private val transactionId: String,
        private val payload: String,
        private val threeDsVersionNumber: String?) {

    @Keep
    companion object {
        private val LOG_TAG = ZaltevelCardinalContinue::class.java.simpleName
    }

    /**
     * Get an [Observable] that will perform this 3D Secure authentication.
     * It emits the JWT string, or an empty string when no action was needed and there is no JWT;
     * failures are delivered as errors.
     *
     * @param activity Activity Context
     *
     * @return [Observable]
     */
    fun authenticate(activity: Activity): Observable<String> {
        // The Cardinal call is made per subscription, so each subscriber starts its own
        // validation.
        return Observable.create<String> { subscriber -> subscribeToCardinal(activity, subscriber) }
    }

    private fun subscribeToCardinal(activity: Activity, subscriber: Subscriber<in String>) {
        cardinal.cca_continue(transactionId, payload, activity) { context, validateResponse, jwt ->
            onCardinalValidated(subscriber, context, validateResponse, jwt)
        }
    }

    private fun onCardinalValidated(subscriber: Subscriber<in String>, context: Context, validateResponse: ValidateResponse,
                                    jwt: String?) {
        // Upper-cased with Locale.UK so case differences in the action code still match. A null
        // code becomes "(none)" and falls into the else branch.
        when (validateResponse.actionCode?.name?.uppercase(Locale.UK) ?: "(none)") {

            "SUCCESS" -> {
                // A SUCCESS without a JWT is treated as an error and is also sent to the crash
                // reporter.
                if (!jwt.isNullOrEmpty()) {
                    subscriber.onNext(jwt)
                } else {
                    val errorNumber = validateResponse.errorNumber
                    val errorText = validateResponse.errorDescription
                    val throwable = ThreeDsErrorThrowable(errorNumber, errorText, threeDsVersionNumber)
                    CrashLogger().logException(throwable)
                    subscriber.onError(throwable)
                }
            }

            "FAILURE" ->
                subscriber.onError(
                        ThreeDsFailedThrowable(validateResponse.errorNumber,
                                validateResponse.errorDescription, threeDsVersionNumber))

            "ERROR" ->
                subscriber.onError(
                        ThreeDsErrorThrowable(validateResponse.errorNumber,
                                validateResponse.errorDescription, threeDsVersionNumber))
            "NOACTION" -> if (!jwt.isNullOrEmpty()) {
                subscriber.onNext(jwt)
            } else {
                // NOACTION without a JWT emits an empty string instead of an error, so callers
                // must handle "".
                subscriber.onNext("")
            }

            else -> {

                // For unknown action codes, actionCode decides between cancel, timeout and a generic
                // Cardinal error. Every branch ends with exactly one onNext or onError;
                // onCompleted is never called.
                when {
                    validateResponse.actionCode == CardinalActionCode.CANCEL ->
                        subscriber.onError(ThreeDsCancelThrowable())
                    validateResponse.actionCode == CardinalActionCode.TIMEOUT ->
                        subscriber.onError(ThreeDsTimeoutThrowable())
                    else ->
                        subscriber.onError(
                                ThreeDsCardinalThrowable(validateResponse.errorNumber,
                                        validateResponse.errorDescription,
                                        Throwable(validateResponse.errorDescription),
                                        threeDsVersionNumber))
                }
            }
        }
    }
}
