/*
 * Posts a vehicle to the parking API: create reads the current session token from the
 * SessionManager singleton and sends it with the vehicle given at construction, returning the
 * call's Observable of vehicle details.
 */
package app.api

import android.content.Context
import rx.Observable
import app.parking.client.data.remote.api.ParkingApi as ApiService
import app.api.manager.ApiSessionServiceBase
import app.account.model.Vehicle
import api.model.response.VehicleDetailsResponse
import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager

open class PostVehicleRequest(context: Context, private val vehicle: Vehicle) : ApiSessionServiceBase<VehicleDetailsResponse>(context) {

    override fun create(context: Context, apiService: Any): Observable<VehicleDetailsResponse> {
        // apiService must be a ParkingApi instance, or this cast throws ClassCastException.
        val service = apiService as ApiService
        val sessionManager = SessionManager.getInstance(context)
        return service.postVehicle(sessionManager.sessionToken, vehicle)
    }
}
