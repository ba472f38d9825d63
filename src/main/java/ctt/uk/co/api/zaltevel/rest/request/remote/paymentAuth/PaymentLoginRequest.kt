/*
 * Builds the observable for a client-credentials payment login. It reads the client id, secret and
 * scope from the environment configuration and fetches an app check token first. The token is then
 * passed with those values and the grant type to the payment login endpoint.
 */
package ctt.uk.co.api.zaltevel.rest.request.remote.paymentAuth

import android.content.Context
import androidx.annotation.Keep
import analytics.AnalyticsTracker
import api.ApiServiceInterface
import appcheck.GetAppCheckToken
import ctt.uk.co.api.zaltevel.rest.core.manager.EnvironmentLoader
import responses.PaymentLoginResponse
import tasks.ZonesViewModel
import wm.d_2

class PaymentLoginRequest(
    context: Context,
    private val enableAppCheckToken: Boolean,
    private val analyticsTracker: AnalyticsTracker?,
    private val appCheckRetryDelay: Long
) : ZonesViewModel<PaymentLoginResponse>(context) {

    override fun createObservable(context: Context, apiServiceInterface: ApiServiceInterface): d_2<PaymentLoginResponse> {
        // The credentials are read again on each call, so the login uses whatever configuration is
        // current at that moment.
        val environmentConfig = EnvironmentLoader.getInstance().getEnvironmentConfig()
        val clientId = environmentConfig.getClientId()
        val clientSecret = environmentConfig.getClientSecret()
        val scope = environmentConfig.getScope()

        // The flag, tracker and retry delay given to the constructor go straight to the token
        // fetch, and the resulting token becomes the last login argument.
        return GetAppCheckToken(enableAppCheckToken, analyticsTracker, appCheckRetryDelay)
            .fetchToken()
            .p { appCheckToken ->
                apiServiceInterface.paymentLogin(
                    scope,
                    clientId,
                    clientSecret,
                    "client_credentials",
                    appCheckToken
                )
            }
    }

    @Keep
    companion object
}
