/*
 * Sends a PcnUpdateRequest body to the PCN enquiry endpoint, together with the session token for
 * the given context.
 */
package app.api

import android.content.Context
import app.parking.client.data.remote.api.ParkingApi as ApiService
import app.account.request.PcnUpdateRequest
import api.model.response.BaseResponse
import app.api.manager.ApiSessionServiceBase
import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager
import rx.Observable

/**
 * Request to handle a PCN update request
 */
class PostEnquiryPcRequest(context: Context, private val request: PcnUpdateRequest): ApiSessionServiceBase<BaseResponse>(context){

    override fun callApi(context: Context, apiService: ApiService):Observable<BaseResponse> {
        val sessionManager = SessionManager.getSessionManager(context)

        // The body is captured at construction and posted unchanged, and the BaseResponse stream
        // is returned just as the API gives it.
        return apiService.postPcnEnquiry(sessionManager.sessionToken, request)
    }
}
