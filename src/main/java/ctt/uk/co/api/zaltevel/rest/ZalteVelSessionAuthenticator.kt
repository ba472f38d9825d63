/*
 * OkHttp authenticator that answers an authentication challenge by exchanging the stored session
 * refresh token for a new session, then retrying the request with the new bearer token. Handling
 * is serialized by a lock on this instance, and the refresh call runs through blockingSubscribe,
 * so its outcome is known before the method returns. The session is cleared, and the registered
 * session listener told LOGGED_OUT, in several cases: when no refresh token exists, when the
 * challenged request was the refresh call itself, or when the retry chain is too long, in which
 * case null stops the retry. It is also cleared when refresh fails with a 400 to 406 network
 * error. Outcomes are reported to the optional AnalyticTracker.
 */
package ctt.uk.co.api.zaltevel.rest

import analytics.AnalyticTracker
import androidx.annotation.Keep
import appcheck.AppCheckTokenRequest
import auth.AuthenticationInterface
import ctt.uk.co.api.zaltevel.rest.core.manager.EnvironmentLoader
import ctt.uk.co.api.zaltevel.rest.core.manager.ErrorLogManager
import ctt.uk.co.api.zaltevel.rest.core.manager.SessionManager
import ctt.uk.co.api.zaltevel.rest.exception.NetworkException
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route
import org.json.JSONObject
import registry.ServiceRegistry
import scheduler.SchedulerProvider
import session.SessionEvent

internal class ZalteVelSessionAuthenticator(
    private val sessionManager: SessionManager,
    private val authenticationInterface: AuthenticationInterface,
    private val appCheckEnabled: Boolean,
    private val analyticTracker: AnalyticTracker?,
    private val appCheckRetryDelay: Long,
) : Authenticator {

    override fun authenticate(route: Route?, response: Response): Request? {
        synchronized(this) {
            val requestUrl: String = response.request.url.toString()
            var appCheckToken: String? = null

            // A null or empty refresh token takes the first branch; any other value is the token
            // sent to the refresh endpoint.
            return when (val refreshToken = sessionManager.getSessionRefreshToken()) {
                null, "" -> {
                    // Without a refresh token the session is cleared and no retry is made
                    ErrorLogManager.log("SessionToken cannot be refreshed: No refresh token")
                    clearSession()
                    null
                }

                else -> {
                    // A challenge on the refresh endpoint itself means the refresh token was
                    // refused, and refreshing again would hit that same endpoint. The URL must end
                    // with the configured baseUrl followed by auth/v1/refresh, compared ignoring
                    // case.
                    if (requestUrl.endsWith(
                            "${EnvironmentLoader.instance.config.baseUrl}auth/v1/refresh",
                            true
                        )
                    ) {
                        ErrorLogManager.log("SessionToken refresh returned 401")
                        clearSession()
                        null
                    } else {
                        // The count is 1 on a first challenge, 2 after one retried request is
                        // challenged again, and 3 after two, so at most two refresh attempts are
                        // made per original request.
                        if (isRetryLimitReached(response)) {
                            ErrorLogManager.log("SessionToken refresh failed 3 times, gave up")
                            clearSession()
                            analyticTracker?.track(
                                "Refresh Token Too Many Attempt",
                                null
                            )
                            null
                        } else {
                            var gotToken = false
                            // The App Check request is subscribed without blocking. appCheckToken
                            // is read when the refresh call below is built, so only a token
                            // delivered by then is sent; otherwise null is passed.
                            AppCheckTokenRequest(
                                isEnabled = appCheckEnabled,
                                analyticTracker = analyticTracker,
                                retryDelay = appCheckRetryDelay
                            )
                                .requestToken()
                                .doOnSuccess { token ->
                                    appCheckToken = token
                                }
                                .toCompletable()
                                .subscribe()
                            // retry(3) resubscribes up to three times after an error, allowing up
                            // to four refresh requests; only the last error reaches the error
                            // handler.
                            authenticationInterface.refreshSessionToken(
                                appCheckToken,
                                EnvironmentLoader.instance.config.baseUrl,
                                EnvironmentLoader.instance.config.clientId,
                                EnvironmentLoader.instance.config.clientSecret,
                                "refresh_token",
                                refreshToken
                            )
                                .subscribeOn(SchedulerProvider.io())
                                .observeOn(SchedulerProvider.io())
                                .retry(3L)
                                .toObservable()
                                .blockingSubscribe(
                                    { jarConfigRes ->
                                        if (analyticTracker != null) {
                                            // The success event carries RefreshTokenResult true
                                            // under the same event name as failures.
                                            val eventJson = JSONObject()
                                            eventJson.put(
                                                "RefreshTokenResult",
                                                true
                                            )
                                            analyticTracker.track(
                                                "Refresh Token Request",
                                                eventJson
                                            )
                                        }

                                        // The refresh response goes to saveSession before gotToken
                                        // is set; the bearer header added below is read back from
                                        // sessionManager afterwards.
                                        sessionManager.saveSession(jarConfigRes)
                                        gotToken = true
                                    },
                                    { error ->
                                        ErrorLogManager.logException(
                                            "SessionToken refresh failed",
                                            error
                                        )

                                        if (analyticTracker != null) {
                                            val eventJson = JSONObject()
                                            eventJson.put(
                                                "RefreshTokenResult",
                                                false
                                            )
                                            // error.message may be null, and JSONObject.put with a
                                            // null value leaves the key out.
                                            eventJson.put(
                                                "ErrorMessage",
                                                error.message
                                            )

                                            // Only a NetworkException adds its numeric code as
                                            // ErrorCode.
                                            if (error is NetworkException) {
                                                eventJson.put(
                                                    "ErrorCode",
                                                    error.code
                                                )

                                            }

                                            analyticTracker.track(
                                                "Refresh Token Request",
                                                eventJson
                                            )
                                        }

                                        gotToken = false
                                        // Only a NetworkException code from 400 through 406
                                        // inclusive ends the session. For example, 401 clears it,
                                        // while 500 or a non-network error keeps it; the request
                                        // is still returned below in every case.
                                        when (error) {
                                            is NetworkException -> {
                                                if (error.code in 400..406) {
                                                    clearSession()
                                                }
                                            }
                                            else -> {
                                                // Do nothing
                                            }
                                        }
                                    }
                                )

                            if (gotToken) {
                                response.request
                                    .newBuilder()
                                    .removeHeader("Authorization")
                                    .addHeader(
                                        "Authorization",
                                        sessionManager.getSessionBearerToken()
                                    ).build()
                            } else {
                                // Without a new token, the same request is retried as is; each
                                // further challenge lengthens the prior-response chain until the
                                // limit returns null.
                                response.request.newBuilder().build()
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Clears the stored session first, then notifies the session listener only if one is
     * registered.
     */
    private fun clearSession() {
        sessionManager.clearSession()
        ServiceRegistry.sessionListener()?.onEvent(SessionEvent.LOGGED_OUT)
    }

    private fun isRetryLimitReached(response: Response): Boolean {
        return countPriorResponses(response) >= 3
    }

    private fun countPriorResponses(response: Response?): Int {
        var result = 1
        var res = response
        // Each pass replaces res with its priorResponse and counts it, stopping at the first null;
        // a response with no prior gives 1.
        while ({ res = res?.priorResponse; res }() != null) result++
        return result
    }

    @Keep
    companion object {
        val TAG: String = ZalteVelSessionAuthenticator::class.java.simpleName
    }
}
