/*
 * Deletes one autopay registration, identified by the integer id given at construction, using the
 * current session token.
 */
package app.api

import android.content.Context
import app.parking.client.data.remote.api.ParkingApi as ApiService
import api.model.response.BaseResponse
import app.api.manager.ApiSessionServiceBase
import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager
import rx.Observable

class DeleteAutoPayRequest(context: Context, private val autoPayId: Int): ApiSessionServiceBase<BaseResponse>(context){

    override fun callApi(context: Context?, apiService: ApiService):Observable<BaseResponse> {
        val sessionManager = SessionManager.getSessionManager(context)

        // Only the id and the token are sent, and the API's BaseResponse stream comes back
        // unchanged.
        return apiService.deleteAutopayRegistration(sessionManager.sessionToken, autoPayId)
    }
}
