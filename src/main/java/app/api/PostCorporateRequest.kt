/*
 * Posts the user's callback details for a corporate upsell by sending a prebuilt
 * PostUserCallBackDetailsRequest with the current session token.
 */
package app.api

import android.content.Context
import app.parking.client.data.remote.api.ParkingApi as ApiService
import app.account.request.PostUserCallBackDetailsRequest
import api.model.response.BaseResponse
import app.api.manager.ApiSessionServiceBase
import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager
import rx.Observable

class PostCorporateRequest(context: Context, private val request: PostUserCallBackDetailsRequest): ApiSessionServiceBase<BaseResponse>(context){

    override fun callApi(context: Context?, apiService: ApiService):Observable<BaseResponse> {
        val sessionManager = SessionManager.getSessionManager(context)

        // The body is kept from construction and forwarded unchanged, and the reply is the API's
        // BaseResponse stream.
        return apiService.postCorporateUpsell(sessionManager.sessionToken, request)
    }
}
