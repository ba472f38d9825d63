/*
 * Asks the API whether the current session's account may be deleted and returns the result as an
 * AllowedResponse stream.
 */
package app.api

import android.content.Context
import app.parking.client.data.remote.api.ParkingApi as ApiService
import api.model.response.AllowedResponse
import app.api.manager.ApiSessionServiceBase
import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager
import rx.Observable

class CanDeleteAccountRequest(context: Context) : ApiSessionServiceBase<AllowedResponse>(context) {

    override fun callApi(context: Context?, apiService: ApiService):Observable<AllowedResponse> {
        val sessionManager = SessionManager.getSessionManager(context)

        // The session token is the only argument sent with this check.
        return apiService.checkDeleteAccount(sessionManager.sessionToken)
    }
}
