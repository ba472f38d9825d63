/*
 * Builds the Observable that creates a payment session from the shared createSessionRequest,
 * tokenising the CVV first when one is given. Without useCardinal, the CVV token, if any, is
 * written into the request and the session is created directly. With useCardinal, a 3-D Secure
 * setup response supplies a reference id and a setup token for TokenFetcher before the session is
 * created. A session response carrying a challenge payload then runs ThreeDsChallenge, and its
 * result string becomes the request's response JWT for a second session call. A session returned
 * without a payload is kept in pendingResponse and emitted as it is. The steps pass state through
 * createSessionRequest and the threeDsDetails and pendingResponse fields.
 */
package co.uk.zaltevel.android.checkout

import android.app.Activity
import android.util.Pair

import app.account.model.EnrolCheckPayload
import app.account.request.BookingRequest
import app.account.request.CvvRequest
import api.model.response.CreatePaymentResponse
import api.model.response.EnrolCheckResult
import api.model.response.GetThreeDsResponse
import app.auth2.BearerRequest
import app.api.ConfirmRequest
import app.api.ThreeDsTokenTask
import co.uk.zaltevel.android.utils.UserIdRepository
import co.uk.zaltevel.android.utils.permission.VerificationSdkManager
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.internal.util.ScalarSynchronousObservable
import rx.schedulers.Schedulers

class PaymentSessionFlow(private val activity: Activity, private val cardinalHelper: VerificationSdkManager,
                         private val useCardinal: Boolean, private val zoneId: Int,
                         private val zoneUniqueId: Int, private val userUtils: UserIdRepository,
                         private val createSessionRequest: BookingRequest, private val cvv: String?) {

    /**
     * Set when a session response carries an enrolCheckPayload, then copied onto the final
     * EnrolCheckResult by handleTokenResponse or resolveSession.
     */
    private var threeDsDetails: EnrolCheckPayload? = null
    /**
     * Holds a successful response that had a session but no payload, so resolveSession can emit it
     * without a second session call.
     */
    private var pendingResponse: EnrolCheckResult? = null

    /**
     * Emitted instead of a challenge result. updateCvv matches it by equality and emits null,
     * which routes resolveSession to pendingResponse.
     */
    private val sessionAlreadyCreatedToken = "sessionalreadycreated"

    private fun createSessionObservable(request: BookingRequest?): Observable<EnrolCheckResult> {
        return ConfirmRequest(activity.applicationContext, request).observable
    }

    /**
     * Writes the CVV token into the shared request as its cv2 when present. Either way, the same
     * request object is emitted.
     */
    private fun continueWithSession(response: CreatePaymentResponse?): Observable<BookingRequest> {
        return if (response != null) {
            createSessionRequest.setCv2(response.createResult.data.token)
            ScalarSynchronousObservable.create<BookingRequest>(createSessionRequest)
        } else ScalarSynchronousObservable.create<BookingRequest>(createSessionRequest)
    }

    /**
     * Same cv2 update for the path without useCardinal, but this goes straight to the session
     * call.
     */
    private fun tokeniseCvvOrContinue(response: CreatePaymentResponse?): Observable<EnrolCheckResult> {
        return if (response != null) {
            createSessionRequest.setCv2(response.createResult.data.token)
            createSessionObservable(createSessionRequest)
        } else {
            createSessionObservable(createSessionRequest)
        }
    }

    /**
     * The cast throws if the emission is not an EnrolCheckResult. Attaching threeDsDetails lets
     * the caller see the payload from the first session call.
     */
    private fun handleTokenResponse(v: Any): Observable<EnrolCheckResult> {
        val enrolCheckResult = v as EnrolCheckResult
        enrolCheckResult.enrolCheckPayload = threeDsDetails
        return ScalarSynchronousObservable.create<EnrolCheckResult>(enrolCheckResult)
    }

    /**
     * Returns null when errors is null or empty, or when the first message is null or empty. Later
     * errors are never read.
     */
    private fun extractErrorMessage(v: EnrolCheckResult): String? {
        var errorMessgae: String? = null

        if (v.errors != null && v.errors.size > 0) {
            val firstError = v.errors[0].errorMessage
            if (firstError != null && firstError.isNotEmpty()) {
                errorMessgae = v.errors[0].errorMessage
            }
        }
        return errorMessgae
    }


    /**
     * The reference id is stored on the request before the token fetch, and updateCvv clears it
     * again once the JWT is set.
     */
    private fun fetchThreeDsStatus(b: Any): Observable<*> {
        val threeDsResponse = b as GetThreeDsResponse
        createSessionRequest.setThreeDSecureReferenceId(threeDsResponse.referenceId)
        return TokenFetcher(cardinalHelper.getSdk(), threeDsResponse.setupToken).fetch()
    }

    /**
     * A null request together with a stored pendingResponse emits the stored response, tagged with
     * threeDsDetails. Any other input makes a second session call.
     */
    private fun resolveSession(request: BookingRequest?): Observable<EnrolCheckResult> {
        return if (request == null && pendingResponse != null) {
            (pendingResponse as EnrolCheckResult).enrolCheckPayload = threeDsDetails
            ScalarSynchronousObservable.create<EnrolCheckResult>(pendingResponse)
        } else {
            createSessionObservable(request).flatMap { v -> handleTokenResponse(v) }
        }
    }

    /**
     * Ignores its parameter and sends createSessionRequest, which continueWithSession has already
     * updated.
     */
    private fun createSessionWithRequest(request: BookingRequest?): Observable<EnrolCheckResult> {
        return createSessionObservable(createSessionRequest)
    }

    /**
     * A success with a session but no payload stores the response and emits the marker. Otherwise
     * the challenge starts with the payload's transaction id, payload and version number, and the
     * !! throws when orderDetails is null. A failure becomes an error with the first message.
     */
    private fun handleCreateSessionResponse(v: EnrolCheckResult): Observable<*> {
        return if (v.success) {
            if (v.enrolCheckPayload == null && v.session != null) {
                pendingResponse = v
                ScalarSynchronousObservable.create((sessionAlreadyCreatedToken))
            } else {
                threeDsDetails = v.enrolCheckPayload
                ThreeDsChallenge(cardinalHelper.getSdk(), v.enrolCheckPayload.orderDetails!!.transactionId,
                        v.enrolCheckPayload.payload,
                        v.enrolCheckPayload.versionNumber).start(activity)
            }
        } else {
            val errorMessge = extractErrorMessage(v)
            if (errorMessge != null) Observable.error<Any>(Throwable(errorMessge))
            else Observable.error<Any>(Throwable())
        }
    }

    /**
     * A null pair emits null, so no CVV request is sent. The pair is read as (cvv, userId), and
     * the request runs on the io scheduler with results observed on the main thread.
     */
    private fun tokeniseCvv(combined: Pair<*, *>?): Observable<CreatePaymentResponse?> {
        return if (combined == null) {
            Observable.just<CreatePaymentResponse?>(null)
        } else {
            val cvv = combined.first as String
            val userId = combined.second as String
            val cvvRequest = CvvRequest()
            cvvRequest.setCvv(cvv)
            cvvRequest.setUserId(userId)
            cvvRequest.setSystemId(1)
            BearerRequest(activity.applicationContext, cvvRequest).observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        }
    }

    /**
     * On the useCardinal path, the session endpoint is called twice when a challenge runs, once
     * for the payload and once with the JWT. It is called once when the first response has a
     * session and no payload.
     */
    fun createPaymentObservable(): Observable<EnrolCheckResult> {
        if (useCardinal) {
            return ThreeDsTokenTask(activity.applicationContext, zoneId, zoneUniqueId).observable
                    .flatMap { v -> fetchThreeDsStatus(v) }
                    .flatMap { v -> loadCvv(v as String?) }
                    .flatMap { v -> continueWithSession(v) }
                    .flatMap { v -> createSessionWithRequest(v) }
                    .flatMap { v -> handleCreateSessionResponse(v) }
                    .flatMap { v -> updateCvv(v as String?) }
                    .flatMap { request -> resolveSession(request) }
        } else {
            return tokeniseCvvIfRequired(cvv)
                    .flatMap { this.tokeniseCvvOrContinue(it) }
        }
    }

    /**
     * The incoming value is not used; tokenisation takes the constructor's cvv and the
     * repository's user id.
     */
    private fun loadCvv(userId: String?): Observable<CreatePaymentResponse?> {
        return tokeniseCvvIfRequired(cvv)

    }

    /**
     * Any non-marker value, null included, becomes the 3-D Secure response JWT. The reference id
     * is cleared before the second session call.
     */
    private fun updateCvv(s: String?): Observable<BookingRequest?> {
        return if (s != null && s == sessionAlreadyCreatedToken) {
            Observable.just<BookingRequest?>(null)
        } else {
            createSessionRequest.setThreeDSecureResponseJwt(s)
            createSessionRequest.setThreeDSecureReferenceId(null)
            ScalarSynchronousObservable.create<BookingRequest?>(createSessionRequest)
        }
    }

    /**
     * Pairs the CVV with the user id as (cvv, userId), and tokeniseCvv reads them in that order.
     * A missing or empty CVV gives no pair, so nothing is tokenised.
     * Each userId emission runs tokenisation again.
     */
    private fun tokeniseCvvIfRequired(cvv: String?): Observable<CreatePaymentResponse?> {
        return Observable.combineLatest(ScalarSynchronousObservable.create(cvv),
                userUtils.userId, StringPairCombiner.INSTANCE)
                .flatMap { v -> tokeniseCvv(v as Pair<*, *>?) }
    }
}
