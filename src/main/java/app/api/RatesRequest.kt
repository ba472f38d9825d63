/*
 * Requests session receipts: create passes the current session token, rateId and countryCode to
 * getSessionReceipts and returns its Observable.
 */
package app.api

import android.content.Context
import rx.Observable
import app.parking.client.data.remote.api.ParkingApi as ApiService
import app.api.manager.ApiSessionServiceBase
import api.model.response.SessionsResponse
import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager

class RatesRequest(context: Context, private val rateId: Int, private val countryCode: String) : ApiSessionServiceBase<SessionsResponse>(context) {
    override fun create(context: Context, apiService: Any) : Observable<SessionsResponse> {
        val service = apiService as ApiService
        // The token is read each time create runs, not at construction, so the token stored at
        // that moment is the one sent.
        val sessionManager = SessionManager.getInstance(context)
        return service.getSessionReceipts(sessionManager.sessionToken, rateId, countryCode)
    }
}
