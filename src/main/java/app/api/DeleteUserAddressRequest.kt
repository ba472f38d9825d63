/*
 * Deletes a saved user address, identified by a string id, using the current session token.
 */
package app.api

import android.content.Context
import app.parking.client.data.remote.api.ParkingApi as ApiService
import api.model.response.BaseResponse
import app.api.manager.ApiSessionServiceBase
import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager
import rx.Observable

class DeleteUserAddressRequest(context: Context, private val id: String): ApiSessionServiceBase<BaseResponse>(context){

    override fun callApi(context: Context, apiService: ApiService):Observable<BaseResponse> {
        val sessionManager = SessionManager.getSessionManager(context)

        // Returns the API's BaseResponse stream without mapping it.
        return apiService.deleteAddress(sessionManager.sessionToken,id)
    }
}
