/*
 * Updates a vehicle by id, sending the stored Vehicle to updateVehicle with the current session
 * token. The class is open to subclassing.
 */
package app.api

import android.content.Context
import rx.Observable
import app.parking.client.data.remote.api.ParkingApi as ApiService
import app.api.manager.ApiSessionServiceBase
import app.account.model.Vehicle
import api.model.response.VehicleDetailsResponse
import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager

open class VehicleUpdateTask(
    context: Context,
    id: String,
    vehicle: Vehicle
) : ApiSessionServiceBase<VehicleDetailsResponse>(context) {

    private val vehicleId = id
    private val vehicle = vehicle

    override fun create(
        context: Context,
        apiService: ApiService
    ): Observable<VehicleDetailsResponse> {

        // The arguments go in the order token, vehicle id, vehicle; the id and the vehicle are
        // fixed at construction.
        return apiService
            .updateVehicle(
                SessionManager.getInstance(context).sessionToken,
                vehicleId,
                vehicle
            )
    }
}
