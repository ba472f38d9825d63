/*
 * Lists the autopay registrations for the current session, and can narrow them to an operator id
 * given at construction.
 */
package app.api

import android.content.Context
import app.parking.client.data.remote.api.ParkingApi as ApiService
import api.model.response.GetAutoPayRegistrationsResponse
import app.api.manager.ApiSessionServiceBase
import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager
import rx.Observable

class AutoPayRegistrationRequest(context: Context, private val operatorId: Int?): ApiSessionServiceBase<GetAutoPayRegistrationsResponse>(context){

    override fun callApi(context: Context?, apiService: ApiService):Observable<GetAutoPayRegistrationsResponse> {
        val sessionManager = SessionManager.getSessionManager(context)

        // operatorId is nullable and is passed through as it is, so a null reaches
        // getAutopayRegistrations unchanged.
        return apiService.getAutopayRegistrations(sessionManager.sessionToken,operatorId)
    }
}
