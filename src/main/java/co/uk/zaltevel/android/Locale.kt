package co.uk.zaltevel.android

import co.uk.zaltevel.android.model.DistanceUnit

/**
 * The country the app serves and the unit its distances are shown in: the UK, in miles.
 */
object Locale {
    val isoCode = "GB"
    val distanceType = DistanceUnit.MILE
}
