/*
 * Converts a ParkingZone, which may be null, into a successful ZoneResponse wrapped in an
 * Observable. Before wrapping, it fixes up the zone's coordinates and vehicle restrictions in
 * place.
 */
package app.api

import app.account.model.ParkingZone
import rx.Observable
import api.model.response.ZoneResponse
import java.util.Arrays
import rx.functions.Func1

object ZoneResponseMapper : Func1<ParkingZone?, Observable<ZoneResponse>> {
    override fun call(parkingZone: ParkingZone?): Observable<ZoneResponse> {
        val response = ZoneResponse()
        parkingZone?.let { pz ->
            // Use the location's coordinates when the zone has none of its own
            pz.locationPosition?.let {
                // Both must be null; a zone with latitude set and longitude null is left
                // unchanged.
                if (pz.latitude == null && pz.longitude == null) {
                    pz.latitude = it.latitude
                    pz.longitude = it.longitude
                }
            }
            // "ANY" means the zone has no vehicle restriction
            val vehicleRestrictions = pz.vehicleRestrictions
            if (vehicleRestrictions != null && Arrays.asList(*vehicleRestrictions)
                    .contains("ANY")
            ) {
                // For example, ["CAR", "ANY"] becomes an empty array.
                pz.vehicleRestrictions = arrayOf()
            }
        }
        response.zone = parkingZone
        // Success is set even for a null zone, which leaves zone null in the response.
        response.setSuccess(true)
        return Observable.just(response)
    }
}
