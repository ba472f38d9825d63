/*
 * Fetches the tariff summary for one zone and country, authenticating with the session token held
 * by SessionManager.
 */
package app.api

import android.content.Context
import rx.Observable
import app.parking.client.data.remote.api.ParkingApi as ApiService
import app.api.manager.ApiSessionServiceBase
import api.model.response.TariffSummaryResponse
import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager

class TariffSummaryRequest(context: Context, private val zoneNumber: String, private val countryCode: String) : ApiSessionServiceBase<TariffSummaryResponse>(context) {

    /**
     * Unlike some sibling requests, context is nullable here; it is handed unchanged to
     * SessionManager.getInstance.
     */
    override fun create(context: Context?, apiService: Any): Observable<TariffSummaryResponse> {
        val service = apiService as ApiService
        val sessionManager = SessionManager.getInstance(context)
        return service.getTariffSummary(sessionManager.sessionToken, zoneNumber, countryCode)
    }
}
