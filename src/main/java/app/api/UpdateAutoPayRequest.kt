/*
 * Updates an existing auto-pay registration: create sends the session token, the registration id
 * autoPayId and the PutAutoPayRegistrationRequest body to the API and emits a BaseResponse.
 */
package app.api

import android.content.Context
import rx.Observable
import app.parking.client.data.remote.api.ParkingApi as ApiService
import app.api.manager.ApiSessionServiceBase
import app.account.request.PutAutoPayRegistrationRequest
import api.model.response.BaseResponse
import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager

class UpdateAutoPayRequest(context: Context, private val autoPayId: Int, private val request: PutAutoPayRegistrationRequest) : ApiSessionServiceBase<BaseResponse>(context) {
    override fun create(context: Context?, apiService: Any): Observable<BaseResponse> {
        // apiService must be a ParkingApi instance, or this cast throws ClassCastException.
        val service = apiService as ApiService
        val sessionManager = SessionManager.getInstance(context)
        return service.updateAutopayRegistration(sessionManager.sessionToken, autoPayId, request)
    }
}
