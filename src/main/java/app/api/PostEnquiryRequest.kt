/*
 * Posts a RefundRequest body to the refund endpoint with the current session token.
 */
package app.api

import android.content.Context
import app.parking.client.data.remote.api.ParkingApi as ApiService
import app.account.request.RefundRequest
import api.model.response.BaseResponse
import app.api.manager.ApiSessionServiceBase
import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager
import rx.Observable

/**
 * Request handle a refund update request
 */
class PostEnquiryRequest(context: Context,private val request:
    RefundRequest) : ApiSessionServiceBase<BaseResponse>(context) {

    override fun callApi(context: Context, apiService: ApiService):Observable<BaseResponse> {
        val sessionManager = SessionManager.getSessionManager(context)

        // Nothing is checked or transformed here: the stored request goes out as it was built, and
        // the API's BaseResponse stream is returned directly.
        return apiService.postRefund(sessionManager.sessionToken, request)
    }
}
