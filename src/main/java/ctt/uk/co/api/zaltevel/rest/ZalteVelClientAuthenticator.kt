/*
 * OkHttp authenticator that answers an authentication challenge by fetching a new client token
 * with the client_credentials grant and retrying the request with it. The token call runs through
 * blockingSubscribe on the calling thread, inside a lock on this instance, so concurrent
 * challenges refresh one at a time. SessionManager saves or clears the token and supplies the
 * bearer header, while the endpoint and credentials come from EnvironmentLoader's config.
 */
package ctt.uk.co.api.zaltevel.rest

import androidx.annotation.Keep
import auth.AuthenticationInterface
import ctt.uk.co.api.zaltevel.rest.core.manager.EnvironmentLoader
import ctt.uk.co.api.zaltevel.rest.core.manager.ErrorLogManager
import ctt.uk.co.api.zaltevel.rest.core.manager.SessionManager
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route
import registry.ServiceRegistry
import scheduler.SchedulerProvider

internal class ZalteVelClientAuthenticator(
    private val sessionManager: SessionManager,
    private val authenticationInterface: AuthenticationInterface = ServiceRegistry.defaultAuthenticationInterface()
) : Authenticator {

    override fun authenticate(route: Route?, response: Response): Request? {
        synchronized(this) {
            val requestUrl: String = response.request.url.toString()

            // The count is 1 on a first challenge and 2 once the retried request is challenged
            // again, so a token fetch happens only for the first challenge in a chain.
            return if (!isRetryLimitReached(response)) {
                var gotToken = false
                // retry(2) resubscribes up to twice after an error, allowing up to three token
                // requests; blockingSubscribe waits for the outcome, so gotToken is set before it
                // is read below.
                authenticationInterface.requestClientToken(
                    EnvironmentLoader.instance.config.baseUrl,
                    EnvironmentLoader.instance.config.clientId,
                    EnvironmentLoader.instance.config.clientSecret,
                    "client_credentials"
                )
                    .subscribeOn(SchedulerProvider.io())
                    .observeOn(SchedulerProvider.io())
                    .retry(2L)
                    .toObservable()
                    .blockingSubscribe(
                        { response ->
                            sessionManager.saveClientToken(response)
                            gotToken = true
                        },
                        { error ->
                            ErrorLogManager.logException("ClientToken refresh failed", error)
                            gotToken = false
                            sessionManager.clearClientToken()
                        }
                    )

                if (gotToken) {
                    // The old Authorization header is removed first so the retried request carries
                    // only the new bearer value.
                    response.request
                        .newBuilder()
                        .removeHeader("Authorization")
                        .addHeader("Authorization", sessionManager.getClientBearerToken())
                        .build()
                } else {
                    // With no new token, the request is retried unchanged; a second challenge on
                    // it then hits the limit and returns null.
                    response.request.newBuilder().build()
                }

            } else {
                ErrorLogManager.log("ClientToken refresh failed 2 times, giving up")
                sessionManager.clearClientToken()
                null
            }
        }
    }

    private fun isRetryLimitReached(response: Response): Boolean {
        return countPriorResponses(response) >= 2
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
        val TAG: String = ZalteVelClientAuthenticator::class.java.simpleName
    }
}
