/*
 * Fetches the user's recent zones for one country, limited to maxResults, using the session token
 * for the given context.
 */
package app.api

import android.content.Context
import app.parking.client.data.remote.api.ParkingApi as ApiService
import api.model.response.ZonesResponse
import app.api.manager.ApiSessionServiceBase
import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager
import rx.Observable

/**
 * Returns a list of the most recent zones for the user
 */
class RecentZonesRequest(
        context: Context,
        private val countryCode: String,
        private val maxResults:Int) : ApiSessionServiceBase<ZonesResponse>(context) {

    override fun callApi(context: Context, apiService: ApiService):Observable<ZonesResponse> {
        val sessionManager = SessionManager.getSessionManager(context)

        // countryCode and maxResults are passed straight through, and nothing here clamps
        // maxResults, so a zero or negative value reaches the API as it is.
        return apiService.getRecentZones(sessionManager.sessionToken,countryCode,maxResults)
    }

}
