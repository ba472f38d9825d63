package app.auth2

import android.content.Context
import app.parking.rest.client.api.core.ApiService
import app.api.manager.ApiSessionServiceBase
import app.account.request.ZeroAuthRequest
import app.parking.rest.client.api.core.model.response.ZeroAuthResponse
import uk.co.ellazo.zaltevel.rest.core.manager.EnvironmentLoader

class PaymentLoginTask(
    context: Context,
    request: ZeroAuthRequest
) : ApiSessionServiceBase<ZeroAuthResponse>(context) {

    /**
     * Public so PaymentLoginMapper can read it.
     */
    val request = request

    override fun create(
        context: Context,
        apiService: ApiService
    ): r.f<ZeroAuthResponse> {
        // The environment is read on every create, so the current one is used.
        val environment = EnvironmentLoader.getInstance().environment

        // A client-credentials token is obtained first, and the zero-auth post is chained after
        // it.
        return ClientCredentialsRequest(context).service
            .l(PaymentLoginMapper(this, apiService, environment))
    }
}
