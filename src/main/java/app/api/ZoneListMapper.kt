/*
 * Changes a zone list in place, filling missing coordinates and clearing an "ANY" vehicle
 * restriction to an empty array, then wraps the list in a successful ZonesResponse for use as a
 * flatMap step.
 */
package app.api

import app.account.model.ParkingZone
import api.model.response.ZonesResponse
import rx.Observable
import rx.functions.Func1

/**
 * Used to normalise API's zone list responses
 */
object ZoneListMapper: Func1<ArrayList<ParkingZone?>?, Observable<ZonesResponse>>{
    /**
     * Null entries are skipped but stay in the list. A null list gives a response whose zones is
     * null, while success is still true.
     */
    override fun call(zoneList: ArrayList<ParkingZone?>?): Observable<ZonesResponse> {
        zoneList?.forEach {zone->
                    zone?.run {
                        // Fall back to the location position when no coordinates are set
                        locationPosition?.also {
                            // Coordinates are copied only when both are null: a zone with null,
                            // null and a location position of 51.5, -0.1 becomes 51.5, -0.1, but a
                            // zone missing just one coordinate keeps its values.
                            if(latitude == null && longitude == null) {
                                latitude = it.latitude
                                longitude = it.longitude
                            }
                        }
                        vehicleRestrictions?.also {
                            if(it.contains("ANY")){
                                vehicleRestrictions = emptyArray()
                            }
                        }
                    }
        }

        return Observable.just(ZonesResponse().also {response->
            response.zones = zoneList as ArrayList<ParkingZone>?
            response.success = true
        })
    }
}
