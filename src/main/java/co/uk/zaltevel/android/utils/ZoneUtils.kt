/*
 * Builds display strings for parking zones and bay occupancy from string resources and fixed
 * labels, and answers two yes/no checks on zone data; each method works only on its arguments and
 * holds no state.
 */
package co.uk.zaltevel.android.utils

import android.content.Context

import androidx.annotation.Keep

import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.model.EmissionZone

import app.account.model.BayOccupancy
import app.account.model.ParkingZone

class ZoneUtils {

    @Keep
    companion object

    fun getLocationText(context: Context, zone: ParkingZone): String {
        return formatLocation(context, zone.zoneNumber, zone.zoneName, zone.zoneLocation)
    }

    fun getBusynessLabel(bay: BayOccupancy?): String {
        // A null bay or null colour code falls to 0 and so reads Unknown, like any code outside 1
        // to 3.
        return when (bay?.colourCode ?: 0) {
            3 -> "Quiet"
            2 -> "Moderate"
            1 -> "Busy"
            else -> "Unknown"
        }
    }

    fun formatLocation(context: Context, zoneNumber: String?, zoneName: String?, zoneLocation: String?): String {
        // Example: name "High Street North" with location "High Street" already contains the
        // location, so the shorter resource without it is used.
        return if (zoneLocation.isNullOrEmpty() or zoneName.isNullOrEmpty() ||
                zoneName?.contains(zoneLocation ?: "") == true) {
            context.getString(R.string.session_details_location_name_no_location, zoneNumber, zoneName)
        } else {
            context.getString(R.string.session_details_location_name, zoneNumber, zoneName, zoneLocation)
        }
    }

    fun isTypeTwo(integer: Int?): Boolean {
        return integer?.let { it == 2 } ?: false
    }

    fun isUlezZone(zone: ParkingZone): Boolean {
        return zone.emissionsZone != null && zone.emissionsZone?.id == EmissionZone.ULEZ.value
    }
}
