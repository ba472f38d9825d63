/*
 * Helpers that describe parking zones for car screens. getZoneAvailability maps a zone's
 * availability code to a label and colour. buildZoneDescription combines that label with a
 * last-visited phrase derived from the purchase date, and colours the label through spanWithColor.
 * distanceMiles gives a truncated distance between two locations.
 */
package co.uk.zaltevel.android.auto

import android.content.Context
import android.location.Location
import android.text.SpannableString
import androidx.annotation.Keep
import androidx.car.app.model.CarColor
import androidx.car.app.model.ForegroundCarColorSpan
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.model.DistanceUnit
import co.uk.zaltevel.android.pojos.ZoneAvailability
import co.uk.zaltevel.android.utils.DateTimeHelper
import app.account.model.ParkingZone
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class AutoUtils {
    private val dateFormatter = DateTimeHelper()

    fun spanWithColor(s: CharSequence, color: CarColor, start: Int, length: Int): SpannableString {
        val string = SpannableString(s)
        // start is an index into s, and start plus length must stay within its bounds.
        string.setSpan(ForegroundCarColorSpan.create(color), start, start + length, 33)
        return string
    }

    fun buildZoneDescription(context: Context, zone: ParkingZone): CharSequence {
        val zoneAvailability = getZoneAvailability(context, zone)

        val parser = dateFormatter.utcIsoFormat
        val sdf = SimpleDateFormat("dd MMM", Locale.getDefault())
        // An empty or missing purchaseDate yields no last-visited text; otherwise the date is
        // parsed with the helper's UTC ISO format.
        val purchaseDate = if (!zone.purchaseDate.isNullOrEmpty()) parser.parse(zone.purchaseDate) else null
        val startOfDay = Calendar.getInstance()
        startOfDay.set(Calendar.HOUR_OF_DAY, 0)
        startOfDay.set(Calendar.MINUTE, 0)
        startOfDay.set(Calendar.SECOND, 0)
        startOfDay.set(Calendar.MILLISECOND, 0)
        val startOfYesterday = Calendar.getInstance()
        startOfYesterday.add(Calendar.DAY_OF_MONTH, -1)
        startOfYesterday.set(Calendar.HOUR_OF_DAY, 0)
        startOfYesterday.set(Calendar.MINUTE, 0)
        startOfYesterday.set(Calendar.SECOND, 0)
        startOfYesterday.set(Calendar.MILLISECOND, 0)
        // Compared against local midnight today and yesterday. A purchase at 09:00 today is after
        // startOfDay and reads as today, and one at 23:00 yesterday falls between the two and
        // reads as yesterday. Anything older shows its day and short month.
        val lastVisited = if (purchaseDate != null) {
            if (purchaseDate.time > startOfDay.timeInMillis) context.getString(R.string.auto_zone_visited_today) else if (purchaseDate.time > startOfYesterday.timeInMillis)
                context.getString(R.string.auto_zone_visited_yesterday) else context.getString(R.string.auto_zone_last_visited, sdf.format(purchaseDate))
        } else null

        // Because lastVisited is set whenever a purchase date exists, availability alone is never
        // shown: without a purchase date the result is just zoneLocation.
        return if (zoneAvailability != null && !lastVisited.isNullOrEmpty()) {
            val zoneDesc = context.getString(R.string.auto_zone_desc, zone.zoneLocation, zoneAvailability.availabilityText, lastVisited)
            val color = zoneAvailability.availabilityColour
            // The availability text is located inside the formatted string so only that part is
            // coloured; colour is non-null for every code getZoneAvailability accepts.
            val spanStart = zoneDesc.indexOf(zoneAvailability.availabilityText ?: "")
            spanWithColor(zoneDesc, color!!, spanStart, zoneAvailability.availabilityText?.length ?: 0)
        } else if (!lastVisited.isNullOrEmpty()) {
            return context.getString(R.string.auto_zone_desc_no_avail, zone.zoneLocation, lastVisited)
        } else zone.zoneLocation
    }


    fun distanceMiles(location: Location, anchorLocation: Location): Double {
        // Measured from anchorLocation to location in metres, then divided by 1000 to get
        // kilometres before conversion.
        val distanceMeters = anchorLocation.distanceTo(location).toDouble()
        val distanceUnit = DistanceUnit.MILE
        val distanceKm = distanceMeters / 1000
        val distanceInUnit = when (distanceUnit) {
            DistanceUnit.MILE -> distanceUnit.fromKm(distanceKm!!)
            else -> distanceKm
        }
        val df = DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US))
        df.roundingMode = RoundingMode.DOWN
        return df.format(distanceInUnit).toDouble()
    }

    fun getZoneAvailability(context: Context, zone: ParkingZone): ZoneAvailability? {
        val availability = zone.availability
        availability?.let { it ->
            val statusMessageResourceId: Int
            // Codes 1, 2 and 3 map to busy, moderate and quiet with red, yellow and green. Any
            // other code, like a null availability, gives null.
            when (it.colourCode) {
                1 -> statusMessageResourceId = R.string.zone_availability_busy
                2 -> statusMessageResourceId = R.string.zone_availability_moderate
                3 -> statusMessageResourceId = R.string.zone_availability_quiet
                else -> return null
            }
            val colour = when (statusMessageResourceId) {
                R.string.zone_availability_busy -> CarColor.RED
                R.string.zone_availability_moderate -> CarColor.YELLOW
                R.string.zone_availability_quiet -> CarColor.GREEN
                else -> null
            }
            return ZoneAvailability(context.getString(statusMessageResourceId), colour)
        }
        return null
    }

    @Keep
    companion object {
    }
}
