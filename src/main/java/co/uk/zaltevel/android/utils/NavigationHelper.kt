/*
 * Formats a distance for display in the user's chosen unit, and opens a navigation-app chooser for
 * a coordinate. launchNavigationChooser builds a driving intent for the Maps app and adds Waze as
 * an extra choice. When an event name is given on API 22 or later, the chooser reports the picked
 * app through a broadcast to DirectionsAppSelectedReceiver. Whenever an event name is given, the
 * event is also tracked here after the chooser is started, and it is marked when no app could
 * handle the intent.
 */
package co.uk.zaltevel.android.utils

import android.app.Activity
import android.app.PendingIntent
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.widget.Toast
import co.uk.zaltevel.android.Locale
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.model.DistanceUnit
import co.uk.zaltevel.android.receiver.DirectionsAppSelectedReceiver
import co.uk.zaltevel.android.utils.analytics.CompositeEventTracker
import org.json.JSONException
import org.json.JSONObject
import java.math.RoundingMode
import java.text.DecimalFormat

class NavigationHelper {
    fun formatDistance(context: Context, distanceMiles: Double): String {
        // "0.#" keeps at most one decimal and RoundingMode.DOWN truncates: 2.37 becomes "2.3" and
        // 1.05 becomes "1".
        val decimalFormat = DecimalFormat("0.#").apply { roundingMode = RoundingMode.DOWN }
        val distanceTypeSetting = Locale.distanceType
        var distance = distanceMiles

        if (distanceTypeSetting == DistanceUnit.KM) {
            // Only KM is converted; any other setting formats the miles value unchanged.
            distance = distanceTypeSetting.fromMiles(distanceMiles)
        }
        val distanceLabel = decimalFormat.format(distance)
        var distanceType = context.getString(distanceTypeSetting.resId)
        if (distanceTypeSetting == DistanceUnit.MILE) {
            // For miles the label picks the word: "1", or any label starting with "0" (values
            // under 1), uses R.string.mile in place of the unit's own resId string.
            distanceType = when {
                distanceLabel == "1" -> context.getString(R.string.mile)
                distanceLabel.startsWith("0") -> context.getString(R.string.mile)
                else -> distanceType
            }
        }
        // Values under 1 are never shown as decimals: 0.5 miles gives "< 1 " plus the
        // R.string.mile text, and 0.95 (label "0.9") takes the same branch.
        return if (distance >= 1) {
            String.format(
                context.getString(R.string.zone_distance),
                distanceLabel,
                distanceType
            )
        } else {
            String.format("< 1 %s", distanceType)
        }
    }

    /**
     * Passing no event name gives a plain chooser and skips tracking.
     */
    fun navigateToLocation(activity: Activity, lat: Double, long: Double) =
        launchNavigationChooser(activity, lat, long, null, null)
    /**
     * Opens a chooser to navigate to the given coordinates with Google Maps, also offering Waze.
     *
     * @param activity activity that starts the chooser
     * @param eventName event to track, null to skip tracking
     * @param extras properties for the tracked event, can be null
     */
    fun launchNavigationChooser(
        activity: Activity, lat: Double, long: Double,
        eventName: String?, extras: JSONObject?
    ) {
        // Nothing is launched or tracked once the activity is finishing.
        if (activity.isFinishing) return
        val coordsEncoded = Uri.encode("$lat,$long", "UTF-8")
        val location = Uri.parse("google.navigation:q=$coordsEncoded&mode=d")

        val mapIntent = Intent(Intent.ACTION_VIEW, location)
        mapIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        mapIntent.setPackage("com.google.android.apps.maps")

        val chooserIntent: Intent
        val sdk = Build.VERSION.SDK_INT
        // The chooser that reports the chosen app through an IntentSender exists only from API 22
        // (LOLLIPOP_MR1); below that, or with nothing to track, a plain chooser is used.
        chooserIntent = if (eventName == null || sdk < Build.VERSION_CODES.LOLLIPOP_MR1) {
            Intent.createChooser(mapIntent, activity.getString(R.string.choose_a_navigation_app))
        } else {
            val selectedIntent = Intent(
                activity,
                DirectionsAppSelectedReceiver::class.java
            )
            // The props are sent as a JSON string because an Intent extra can't hold a JSONObject
            // directly.
            selectedIntent.putExtra(
                "EventName",
                eventName
            )
            if (extras != null) {
                selectedIntent.putExtra(
                    "EventProps",
                    extras.toString()
                )
            }
            // The chooser fills in EXTRA_CHOSEN_COMPONENT, which from API 31 needs FLAG_MUTABLE.
            // FLAG_UPDATE_CURRENT makes an existing broadcast with request code 0 carry this call's event name and props.
            val flags =
                if (sdk < Build.VERSION_CODES.S)
                    PendingIntent.FLAG_UPDATE_CURRENT
                else
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
            val pendingIntent = PendingIntent.getBroadcast(
                activity,
                0,
                selectedIntent,
                flags
            )

            Intent.createChooser(
                mapIntent, activity.getString(R.string.choose_a_navigation_app),
                pendingIntent.intentSender
            )
        }

        val wazeLocation =
            Uri.parse("waze://?ll=$coordsEncoded&navigate=yes")

        val wazeIntent = Intent(Intent.ACTION_VIEW, wazeLocation)
        wazeIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        wazeIntent.setPackage("com.waze")

        // EXTRA_INITIAL_INTENTS puts the Waze intent first in the chooser list, ahead of the apps
        // that match the Maps intent.
        chooserIntent.putExtra(
            Intent.EXTRA_INITIAL_INTENTS,
            arrayOf(wazeIntent)
        )

        var trackedExtras = extras
        try {
            activity.startActivity(chooserIntent)
        } catch (ex: ActivityNotFoundException) {
            // No app can handle the navigation intent
            Toast.makeText(activity, activity.getString(R.string.nearby_locations_no_gmaps), Toast.LENGTH_SHORT).show()
            if (eventName != null) {
                val params = extras ?: JSONObject()
                // When extras is non-null, the key is written into the caller's own JSONObject;
                // otherwise a new object carries it.
                trackedExtras = params
                try {
                    params.put("Navigation app used", "None installed")
                } catch (ignored: JSONException) {
                }
            }
        }

        if (eventName != null) {
            // This runs after both success and failure, so a launch that no app could handle is
            // still tracked, with "None installed".
            CompositeEventTracker.getInstance(activity).track(eventName, trackedExtras)
        }
    }
}
