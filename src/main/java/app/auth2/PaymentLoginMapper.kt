package app.auth2

import app.parking.rest.client.api.core.ApiService
import app.account.model.EnvironmentConfig
import api.model.response.TokenResponse
import app.parking.rest.client.api.core.model.response.ZeroAuthResponse
import r.o.f

/**
 * Sends the zero-auth request using an access token from a client-credentials response.
 */
class PaymentLoginMapper(
    paymentLoginTask: PaymentLoginTask,
    apiService: ApiService,
    environment: EnvironmentConfig): f<TokenResponse, r.f<ZeroAuthResponse>> {

    /**
     * The header is "Bearer " plus the access token, so an access token "abc" gives "Bearer abc".
     */
    override fun call(authorization: TokenResponse):r.f<ZeroAuthResponse> {
        // The request goes to the environment's tokeniseUrl, not to the session API.
        return  apiService.postZeroAuth(
            environment.tokeniseUrl,
            "Bearer " + authorization.accessToken,
            paymentLoginTask.request
        )
    }

    private val paymentLoginTask = paymentLoginTask
    private val apiService = apiService
    private val environment = environment
}
