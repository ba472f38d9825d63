/*
 * Finds the permit that covers a given parking zone. findPermit runs a search request and scans
 * the returned permits, using containsZone to match the zone's id against each permit's zones and
 * subZones, then emits the chosen permit or null.
 */
package co.uk.zaltevel.android.checkout

import android.content.Context
import app.account.model.ParkingZone
import app.account.model.Permit
import app.api.SearchRequest
import co.uk.zaltevel.android.PaymentDefaults
import rx.Observable
import rx.internal.util.ScalarSynchronousObservable

class PermitFinder(private val context: Context, private val zone: ParkingZone, private val permitType: String?) {

    /**
     * Compares only zoneId and stops at the first match. A null or empty list gives false.
     */
    private fun containsZone(list: ArrayList<ParkingZone>?): Boolean {
        var zoneInList = false

        if (list != null && !list.isEmpty()) {

            for (storedZone in list) {
                if (storedZone.zoneId == zone.zoneId) {
                    zoneInList = true

                    break
                }
            }
        }

        return zoneInList
    }

    fun findPermit(): Observable<Permit?> {
        val googlePayConfig = PaymentDefaults.defaultCryptogramType
        return SearchRequest(context, "GB", null, null).observable.flatMap { response ->
            var permit: Permit? = null
            // An unsuccessful response or a null permit list emits null rather than an error.
            if (response.success) {
                val permits = response.permits
                if (permits != null) {
                    for (storedPermit in permits) {
                        val parentZone = containsZone(storedPermit.zones)
                        val subzones = containsZone(storedPermit.subZones)
                        // Example: matching permits A (other id), B (id equal to permitType) and C
                        // (id equal to permitType) give C, because a later id match replaces an
                        // earlier one. With no id match, A is kept.
                        if (parentZone || subzones) {
                            // a permit of the requested type wins over the first matching one
                            if (permitType != null && storedPermit.id == permitType) {
                                permit = storedPermit
                            } else if (permit == null) {
                                permit = storedPermit
                            }
                        }
                    }
                }
            }
            ScalarSynchronousObservable.create<Permit?>(permit)
        }
    }
}
