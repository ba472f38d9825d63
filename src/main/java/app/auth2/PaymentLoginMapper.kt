/*
 * Takes a TokenResponse and posts the zero-auth request to the environment's tokenise URL,
 * authorising with a bearer header built from the access token.
 */
package app.auth2

import app.parking.client.data.remote.api.ParkingApi as ApiService
import rx.Observable
import app.account.model.EnvironmentConfig
import api.model.response.TokenResponse
import api.model.response.EnrolCheckResponse as ZeroAuthResponse
import rx.functions.Func1

class PaymentLoginMapper(
    paymentLoginTask: PaymentLoginTask,
    apiService: ApiService,
    environment: EnvironmentConfig): Func1<TokenResponse, Observable<ZeroAuthResponse>> {

    override fun call(authorization: TokenResponse):Observable<ZeroAuthResponse> {
        // For example, an access token abc gives the header "Bearer abc"; the request body comes
        // from the owning PaymentLoginTask.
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
