/*
 * Builds one row for a nearby zone: the zone number as title, the name as text, a line with
 * distance and coloured availability, and map metadata with a numbered, coloured marker. The
 * distance is measured from the screen's lastLocation, which must be non-null when the row is
 * built.
 */
package co.uk.zaltevel.android.auto

import android.location.Location
import android.text.Spannable
import android.text.SpannableString
import androidx.car.app.model.CarColor
import androidx.car.app.model.CarLocation
import androidx.car.app.model.Distance
import androidx.car.app.model.DistanceSpan
import androidx.car.app.model.ForegroundCarColorSpan
import androidx.car.app.model.Metadata
import androidx.car.app.model.Place
import androidx.car.app.model.PlaceMarker
import androidx.car.app.model.Row
import co.uk.zaltevel.android.Locale
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.model.DistanceUnit
import app.account.model.ParkingZone

internal class ZoneRowBuilder2(
    private val zone: ParkingZone,
    private val screen: NearbyZonesScreen,
    private val index: Int
) : (Row.Builder) -> Unit {
    override fun invoke(b: Row.Builder) {
        b.setTitle(zone.zoneNumber)
        val listener = NearbyZoneSelectListener(screen, zone)
        b.setOnClickListener(listener)
        b.addText(zone.zoneName)

        // The Location object only carries coordinates, for the distance calculation and the
        // marker place.
        val targetLoc = Location("")
        targetLoc.latitude = zone.latitude.toDouble()
        targetLoc.longitude = zone.longitude.toDouble()

        // Colour codes 1, 2 and 3 map to busy, moderate and quiet, and any other code maps to
        // unknown; the colour is then picked from the chosen string id, so unknown gets the
        // default colour.
        val availabilityTextId =
            when (zone.availability.colourCode) {
                1 -> R.string.zone_availability_busy
                2 -> R.string.zone_availability_moderate
                3 -> R.string.zone_availability_quiet
                else -> R.string.zone_availability_unknown
            }
        val availability = screen.carContext.getString(availabilityTextId)

        val color =
            when (availabilityTextId) {
                R.string.zone_availability_busy -> CarColor.RED
                R.string.zone_availability_moderate -> CarColor.YELLOW
                R.string.zone_availability_quiet -> CarColor.GREEN
                else -> CarColor.DEFAULT
            }

        // The distance is converted from miles into the locale's unit, and the Distance unit
        // matches: miles for MILE, kilometres otherwise.
        val unit = Locale.distanceType
        val distanceInMiles = screen.autoUtils.distanceMiles(
            targetLoc,
            screen.lastLocation!!
        )
        // For "Busy" the text is "  • Busy": index 0 carries the distance span, index 2 is the
        // bullet, and the colour span runs from index 3 (2 + 1), the space before the label, to
        // the end.
        val text = "  \u2022 $availability"
        val stext = SpannableString(text)
        val spanStart = 0
        val spanEnd = 1
        val startIcon = 2
        // Set a DistanceSpan to display the travel distance.
        val ds = DistanceSpan.create(
            Distance.create(
                unit.fromMiles(distanceInMiles),
                if (unit === DistanceUnit.MILE) {
                    Distance.UNIT_MILES
                } else {
                    Distance.UNIT_KILOMETERS
                }
            )
        )
        stext.setSpan(ds, spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        // Colour the availability text.
        val fccs = ForegroundCarColorSpan.create(color)
        stext.setSpan(
            fccs,
            startIcon + spanEnd,
            stext.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        b.addText(stext)

        val metaBuilder = Metadata.Builder()
        // The marker shares the availability colour and shows the row's position plus one.
        val block = PlaceMarkerBlock(index, color)
        val markerBuilder = PlaceMarker.Builder()
        block(markerBuilder)
        val marker = markerBuilder.build()

        val placeBuilder = Place.Builder(CarLocation.create(targetLoc))
        placeBuilder.setMarker(marker)
        metaBuilder.setPlace(placeBuilder.build())
        b.setMetadata(metaBuilder.build())
    }
}
