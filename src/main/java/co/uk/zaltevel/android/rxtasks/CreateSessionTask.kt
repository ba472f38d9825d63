/*
 * Creates a payment session by posting the shared createSessionRequest, changing it step by step
 * along one of two Rx chains chosen by threeDsRequired. Without 3DS, the CVV is tokenised when
 * present and the request is posted once. With 3DS, a token from ThreeDsTokensRequest is validated
 * through Cardinal, the CVV is tokenised, and the request is posted. The server's 3DS data then
 * starts a Cardinal session, whose emitted id is set on the request for a second post. The
 * threeDsResponse and existingSession fields carry state from the first post to the last step, so
 * one instance suits one createSession chain.
 */
package co.uk.zaltevel.android.rxtasks

import ah.CreateSessionRequest
import ah.TokeniseCvvRequest
import android.app.Activity
import android.util.Pair
import androidx.annotation.Keep
import bh.AutoPayLocation
import bh.CreateSessionResponse
import bh.ThreeDsResponse
import co.uk.zaltevel.android.exceptions.threeDs.ThreeDsErrorThrowable
import co.uk.zaltevel.android.utils.Analytics
import co.uk.zaltevel.android.utils.ThreeDsVersionChecker
import co.uk.zaltevel.android.utils.UserUtils
import fh.PostTokeniseCvvTask
import hh.PostCreateSessionTask
import hh.ThreeDsTokensRequest
import ih.ResponseMessages
import p5.CardinalHelper
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Func2
import rx.schedulers.Schedulers
import xg.ThreeDsData

class CreateSessionTask(private val activity: Activity,
                        private val cardinalHelper: CardinalHelper,
                        private val threeDsRequired: Boolean,
                        private val operatorId: Int,
                        private val zoneUniqueId: Int,
                        private val userUtils: UserUtils,
                        private val createSessionRequest: CreateSessionRequest,
                        private val cvv: String?,
                        private val enableAppCheckToken: Boolean,
                        private val appCheckRetryDelay: Long
) {

    /**
     * Saved from the first post's 3DS data; completeCreateSession puts it on whichever response it
     * emits, overwriting the second post's own threeDsData.
     */
    private var threeDsResponse: ThreeDsData? = null
    /**
     * Set only when the first post succeeds with a session id but no 3DS data;
     * completeCreateSession then emits it in place of a second post.
     */
    private var existingSession: CreateSessionResponse? = null

    fun createSession(): Observable<CreateSessionResponse> {
        if (threeDsRequired) {
            // Each step runs on the success of the one before and any error ends the chain; the
            // same createSessionRequest object is changed and posted up to twice.
            return getThreeDsTokensTask(operatorId, zoneUniqueId)
                    .flatMap { handleThreeDsResponse(it) }
                    .flatMap { tokeniseStoredCvv(it) }
                    .flatMap { setTokenOnRequest(it) }
                    .flatMap { postCreateSession(it) }
                    .flatMap { handleCreateSessionResponse(it) }
                    .flatMap { setSessionIdOnRequest(it) }
                    .flatMap { completeCreateSession(it) }
        }
        return tokeniseCvvIfRequired(cvv)
                .flatMap { h -> tokeniseAndCreateSession(h) }
    }

    private fun handleThreeDsResponse(response: ThreeDsResponse): Observable<String> {
        val token = response.token
        // A missing token or an unsuccessful response fails with code -1, using the server message
        // when ResponseMessages gives one and a fixed text otherwise.
        if (token.isNullOrEmpty() || !response.isSuccess) {
            return Observable.error(ThreeDsErrorThrowable(-1, ResponseMessages.getMessage(response)
                    ?: "Invalid 3ds token", null))
        }
        // The first post carries the 3DS transaction id; setSessionIdOnRequest clears it again
        // before the second post.
        createSessionRequest.threeDsTokenId = response.transactionId
        return Analytics
                .validateCardinal(cardinalHelper.cardinal, response.token).execute()
    }

    /**
     * The validation result is not used; this step only orders CVV tokenising after Cardinal
     * validation.
     */
    private fun tokeniseStoredCvv(trn: String?): Observable<AutoPayLocation> {
        return tokeniseCvvIfRequired(cvv)
    }

    private fun setTokenOnRequest(h: AutoPayLocation?): Observable<CreateSessionRequest> {
        // A null location means no CVV was tokenised, so any token already on the request stays.
        if (h != null) {
            createSessionRequest.token = h.data.location.token
        }
        return Observable.just(createSessionRequest)
    }

    private fun postCreateSession(request: CreateSessionRequest?): Observable<CreateSessionResponse> {
        return postCreateSessionRequest(createSessionRequest)
    }

    private fun handleCreateSessionResponse(response: CreateSessionResponse): Observable<String> {
        if (!response.isSuccess) {
            // A failed post errors with the server message when it is non-empty, else with a
            // message-less Throwable.
            return extractErrorMessage(response)?.let {
                Observable.error(Throwable(it))
            } ?: Observable.error(Throwable())
        }
        // No 3DS data but a session id means the session already exists
        if ((response.threeDsData == null) && (response.sessionId != null)) {
            existingSession = response
            return Observable.just("sessionalreadycreated")
        }
        threeDsResponse = response.threeDsData
        val threeDsVersion = response.threeDsData?.threeDsVersion
        // Versions flagged by ThreeDsVersionChecker fail with code 102 before any Cardinal session
        // starts; a null version passes through.
        if ((threeDsVersion != null) && ThreeDsVersionChecker().isUnsupported(threeDsVersion)) {
            return Observable.error(ThreeDsErrorThrowable(102, "3DSv1 unsupported", threeDsVersion))
        }
        return Analytics
                .createThreeDsSession(cardinalHelper.cardinal,
                        response.threeDsData?.info?.id, response.threeDsData?.transactionId,
                        response.threeDsData?.threeDsVersion)
                .execute(activity)
    }

    private fun setSessionIdOnRequest(sessionId: String?): Observable<CreateSessionRequest> {
        // For example, an emitted id "abc" becomes sessionId "abc" with threeDsTokenId cleared;
        // only the exact sentinel string emits null, and a null id is written as is.
        return if ((sessionId == null) || (sessionId != "sessionalreadycreated")) {
            val request = createSessionRequest
            request.sessionId = sessionId
            request.threeDsTokenId = null
            Observable.just(request)
        } else {
            Observable.just(null)
        }
    }

    private fun completeCreateSession(request: CreateSessionRequest?): Observable<CreateSessionResponse> {
        // A null request with a stored session means the server already had one, so it is returned
        // with the saved 3DS data and nothing more is posted.
        if ((request == null) && (existingSession != null)) {
            existingSession?.threeDsData = threeDsResponse
            return Observable.just(existingSession)
        }
        return postCreateSessionRequest(request).flatMap { r -> attachThreeDsResponse(r) }
    }

    private fun attachThreeDsResponse(response: CreateSessionResponse): Observable<CreateSessionResponse> {
        response.threeDsData = threeDsResponse
        return Observable.just(response)
    }

    private fun tokeniseAndCreateSession(h: AutoPayLocation?): Observable<CreateSessionResponse> {
        if (h != null) {
            createSessionRequest.token = h.data.location.token
        }
        return postCreateSessionRequest(createSessionRequest)
    }

    private fun postCreateSessionRequest(request: CreateSessionRequest?): Observable<CreateSessionResponse> {
        return PostCreateSessionTask(activity.applicationContext, request).execute()
    }

    private fun extractErrorMessage(response: CreateSessionResponse): String? {
        return if (ResponseMessages.hasMessage(response)
                && ResponseMessages.getMessage(response).isNotEmpty())
            ResponseMessages.getMessage(response)
        else
            null
    }

    private fun getThreeDsTokensTask(operatorId: Int, zoneUniqueId: Int): Observable<ThreeDsResponse> {
        return ThreeDsTokensRequest(activity.applicationContext, operatorId, zoneUniqueId)
                .execute()
    }

    private fun tokeniseCvv(cvv: String, userId: String): Observable<AutoPayLocation> {
        val tokenCvvRequest = TokeniseCvvRequest(cvv, userId, 1)
        // Tokenising runs on the IO scheduler and its result is delivered on the Android main
        // thread.
        return PostTokeniseCvvTask(activity.applicationContext, tokenCvvRequest,
                enableAppCheckToken, Analytics.getAppCheckToken(activity.applicationContext), appCheckRetryDelay)
                .execute()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    private fun tokeniseCvvIfRequired(cvv: String?): Observable<AutoPayLocation> {
        // After the single CVV value, each user id from observeUserId gives one combined emission,
        // and each is flatMapped into its own tokenise call or a null.
        return Observable.combineLatest(Observable.just(cvv), userUtils.observeUserId(),
                Func2 { s: String?, t2: String? -> pairIfCvvPresent(s, t2) })
                .flatMap { p -> tokeniseFromPair(p) }
    }

    private fun pairIfCvvPresent(cvv: String?, userId: String?): Pair<String?, String?>? {
        // A null or empty CVV gives null, so "" skips tokenising; "123" with user "u1" becomes
        // Pair("123", "u1").
        return if (cvv != null && cvv.isNotEmpty()) Pair(cvv, userId) else null
    }

    private fun tokeniseFromPair(pair: Pair<*, *>?): Observable<AutoPayLocation> {
        // A null pair emits a null location, which setTokenOnRequest and tokeniseAndCreateSession
        // treat as no new token.
        return if (pair != null) tokeniseCvv((pair.first as String), (pair.second as String))
        else Observable.just(null)
    }

    @Keep
    companion object
}
