/*
 * Requests the vehicles list through getVehicles, sending the current session token and the
 * includeCorporates flag given at construction, and returns a VehiclesResponse.
 */
package app.api

import android.content.Context
import rx.Observable
import app.parking.client.data.remote.api.ParkingApi as ApiService
import app.api.manager.ApiSessionServiceBase
import api.model.response.VehiclesResponse
import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager

open class ZonesTask(context: Context, includeCorporates:Boolean) : ApiSessionServiceBase<VehiclesResponse>(context) {

    private var includeCorp = includeCorporates

    override fun create(
        context: Context,
        apiService: ApiService
    ): Observable<VehiclesResponse> {

        // The flag is stored in includeCorp and sent as given; the class is open to subclassing.
        return apiService
            .getVehicles(
                SessionManager.getInstance(context).sessionToken,
                includeCorp
            )
    }
}
