/*
 * Submits an account deletion by posting a prebuilt PostDeleteAccountRequest body with the current
 * session token, and returns a BaseResponse stream.
 */
package app.api

import android.content.Context
import app.parking.client.data.remote.api.ParkingApi as ApiService
import app.account.request.PostDeleteAccountRequest
import api.model.response.BaseResponse
import app.api.manager.ApiSessionServiceBase
import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager
import rx.Observable

class DeleteAccountRequest(context: Context, private val request: PostDeleteAccountRequest): ApiSessionServiceBase<BaseResponse>(context){

    override fun callApi(context: Context?, apiService: ApiService):Observable<BaseResponse> {
        val sessionManager = SessionManager.getSessionManager(context)

        // The body is stored at construction and sent as it is, so callApi builds nothing itself.
        return apiService.postDeleteAccount(sessionManager.sessionToken, request)
    }
}
