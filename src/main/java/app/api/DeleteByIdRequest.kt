/*
 * Deletes a vehicle by its string id and returns the API's VehiclesResponse stream. The class is
 * open, so subclasses may override callApi.
 */
package app.api

import android.content.Context
import app.parking.client.data.remote.api.ParkingApi as ApiService
import api.model.response.VehiclesResponse
import app.api.manager.ApiSessionServiceBase
import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager
import rx.Observable

open class DeleteByIdRequest(context: Context, private val id: String) : ApiSessionServiceBase<VehiclesResponse>(context) {

    override fun callApi(context: Context, apiServiceInterface: ApiService):Observable<VehiclesResponse> {
        val sessionManager = SessionManager.getSessionManager(context)
        // The id is sent with the session token fetched on the line above.
        return apiServiceInterface.deleteVehicle(sessionManager.sessionToken, id)
    }
}
