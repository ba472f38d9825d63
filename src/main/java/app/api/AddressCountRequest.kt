/*
 * Requests the address counties list with the current session token and returns the API's
 * GetAddressCountiesResponse Observable as it is.
 */
package app.api

import android.content.Context
import app.parking.client.data.remote.api.ParkingApi as ApiService
import api.model.response.GetAddressCountiesResponse
import app.api.manager.ApiSessionServiceBase
import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager
import rx.Observable

class AddressCountRequest(context: Context): ApiSessionServiceBase<GetAddressCountiesResponse>(context){

    override fun callApi(context: Context?, apiService: ApiService):Observable<GetAddressCountiesResponse> {
        // The token is read when callApi runs, not when the request is constructed.
        val sessionManager = SessionManager.getSessionManager(context)

        return apiService.getCounties(sessionManager.sessionToken)
    }
}
