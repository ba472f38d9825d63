/*
 * Fetches 3-D Secure setup tokens. At construction the host is derived from the configured
 * environment's base URL, minus a leading api-red. or api. label; create sends that host with the
 * session token, and setHost can replace it before create runs.
 */
package app.api

import android.content.Context
import rx.Observable
import app.parking.client.data.remote.api.ParkingApi as ApiService
import app.api.manager.ApiSessionServiceBase
import api.model.response.GetThreeDsResponse
import java.net.URI
import java.net.URISyntaxException
import uk.co.ellazo.zaltevel.rest.core.manager.EnvironmentLoader
import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager

class ThreeDsTokenRequest(context: Context) : ApiSessionServiceBase<GetThreeDsResponse>(context) {
    private var host: String?

    override fun create(context: Context?, apiService: Any): Observable<GetThreeDsResponse> {
        val service = apiService as ApiService
        val sessionManager = SessionManager.getInstance(context)
        return service.get3DSSetupTokensGlobal(sessionManager.sessionToken, host)
    }

    init {
        host = try {
            val environment = EnvironmentLoader.getInstance().environment
            val url = URI(environment.baseUrl)
            val hostname = url.host
            when {
                hostname.startsWith("api-red.") -> hostname.substring("api-red.".length)
                hostname.startsWith("api.") -> hostname.substring("api.".length)
                else -> hostname
            }
        } catch (e: URISyntaxException) {
            "parking.example" // default value
        }
    }

    /**
     * Returns this so it can be chained after the constructor; null is accepted and passed to the
     * API call as is.
     */
    fun setHost(host: String?): ThreeDsTokenRequest {
        this.host = host
        return this
    }
}
