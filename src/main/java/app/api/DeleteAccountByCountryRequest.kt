/*
 * Fetches the reasons offered for deleting an account in a given country and returns them as a
 * CategoriesResponse stream.
 */
package app.api

import android.content.Context
import app.parking.client.data.remote.api.ParkingApi as ApiService
import api.model.response.CategoriesResponse
import app.api.manager.ApiSessionServiceBase
import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager
import rx.Observable

class DeleteAccountByCountryRequest(context: Context, private val countryCode: String) : ApiSessionServiceBase<CategoriesResponse>(context) {

    override fun callApi(context: Context?, apiService: ApiService):Observable<CategoriesResponse> {
        val sessionManager = SessionManager.getSessionManager(context)

        // countryCode is sent exactly as the constructor received it, together with the current
        // session token.
        return apiService.getDeleteAccountReasons(sessionManager.sessionToken, countryCode)
    }
}
