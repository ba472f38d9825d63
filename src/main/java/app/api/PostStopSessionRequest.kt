/*
 * Reports a session failure by posting an audit link string along with the current session token.
 */
package app.api

import android.content.Context
import app.parking.client.data.remote.api.ParkingApi as ApiService
import api.model.response.BaseResponse
import app.api.manager.ApiSessionServiceBase
import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager
import rx.Observable

class PostStopSessionRequest(context: Context, private val auditLink:String): ApiSessionServiceBase<BaseResponse>(context){

    override fun callApi(context: Context, apiService: ApiService):Observable<BaseResponse> {
        val sessionManager = SessionManager.getSessionManager(context)

        // auditLink is sent exactly as it was passed to the constructor.
        return apiService.postSessionFail(sessionManager.sessionToken, auditLink)
    }
}
