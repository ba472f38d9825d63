/*
 * Registers autopay by posting a prebuilt PostAutoPayRegistrationRequest with the current session
 * token, and returns a BaseResponse stream.
 */
package app.api

import android.content.Context
import app.parking.client.data.remote.api.ParkingApi as ApiService
import app.account.request.PostAutoPayRegistrationRequest
import api.model.response.BaseResponse
import app.api.manager.ApiSessionServiceBase
import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager
import rx.Observable

class RegisterAutoPayRequest(context: Context, private val request: PostAutoPayRegistrationRequest): ApiSessionServiceBase<BaseResponse>(context){

    override fun callApi(context: Context?, apiService: ApiService):Observable<BaseResponse> {
        val sessionManager = SessionManager.getSessionManager(context)

        // AutoPayRegistrationRequest lists registrations and DeleteAutoPayRequest removes them,
        // both following the same token-based pattern.
        return apiService.postAutopayRegistration(sessionManager.sessionToken, request)
    }
}
