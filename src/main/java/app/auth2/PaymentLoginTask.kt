/*
 * Runs a two-step zero-auth call: ClientCredentialsRequest supplies a token, then
 * PaymentLoginMapper posts the stored ZeroAuthRequest with it to the tokenise URL.
 */
package app.auth2

import android.content.Context
import rx.Observable
import app.parking.client.data.remote.api.ParkingApi as ApiService
import app.api.manager.ApiSessionServiceBase
import app.account.request.ZeroAuthRequest
import api.model.response.EnrolCheckResponse as ZeroAuthResponse
import uk.co.ellazo.zaltevel.rest.core.manager.EnvironmentLoader

class PaymentLoginTask(
    context: Context,
    request: ZeroAuthRequest
) : ApiSessionServiceBase<ZeroAuthResponse>(context) {

    val request = request

    override fun create(
        context: Context,
        apiService: ApiService
    ): Observable<ZeroAuthResponse> {
        // The environment is read once per create and handed to the mapper, so every emitted token
        // uses the same tokenise URL.
        val environment = EnvironmentLoader.getInstance().environment

        return ClientCredentialsRequest(context).service
            .flatMap(PaymentLoginMapper(this, apiService, environment))
    }
}
