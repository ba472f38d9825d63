package app.api

import android.content.Context
import app.parking.mobile.android.client.core.ApiService
import app.api.manager.ApiSessionServiceBase
import app.account.request.PutAutoPayRegistrationRequest
import api.model.response.BaseResponse
import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager

/**
 * Updates the auto-pay registration identified by autoPayId with the given body, using the session
 * token fetched inside create rather than at construction.
 */
class UpdateAutoPayRequest(context: Context, private val autoPayId: Int, private val request: PutAutoPayRegistrationRequest) : ApiSessionServiceBase<BaseResponse>(context) {
    override fun create(context: Context?, apiService: Any): r.f<BaseResponse> {
        val service = apiService as ApiService
        val sessionManager = SessionManager.getInstance(context)
        return service.updateAutoPayRegistration(sessionManager.sessionToken, autoPayId, request)
    }
}
