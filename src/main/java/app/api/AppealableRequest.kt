/*
 * Fetches the sessions the user can appeal and returns the API's SessionsResponse stream without
 * changing it.
 */
package app.api

import android.content.Context
import app.parking.client.data.remote.api.ParkingApi as ApiService
import api.model.response.SessionsResponse
import app.api.manager.ApiSessionServiceBase
import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager
import rx.Observable

class AppealableRequest(context: Context): ApiSessionServiceBase<SessionsResponse>(context){

    override fun callApi(context: Context, apiService: ApiService):Observable<SessionsResponse> {
        // The token comes from the SessionManager for the context that is passed in.
        val sessionManager = SessionManager.getSessionManager(context)

        return apiService.getAppealSessions(sessionManager.sessionToken)
    }
}
