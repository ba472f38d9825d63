/*
 * Builds analytics events for choosing a parking zone or permit and sends them through
 * CompositeEventTracker. Each method fills a new EventPropertiesBuilder with string properties,
 * and sometimes one integer, then passes its params to track under a fixed event name. The tracker
 * is fetched from the context on every call. The only state the methods share is one ZoneUtils
 * instance, which gives the busyness label and the ULEZ yes/no value.
 */
package co.uk.zaltevel.android.chooseLocation.analytics

import android.content.Context
import app.account.model.ParkingZone
import co.uk.zaltevel.android.model.ActionType
import co.uk.zaltevel.android.utils.ZoneUtils
import co.uk.zaltevel.android.utils.analytics.CompositeEventTracker
import co.uk.zaltevel.android.utils.analytics.EventPropertiesBuilder

class ChooseLocationAnalytics(private val context: Context) {

  private val zoneUtils: ZoneUtils = ZoneUtils()

  /**
   * The zone type is fixed to "Buy time" and the source to "Permit" whatever the zone's charge
   * method is. It uses the same "zone_selected" event name as trackZoneSelected.
   */
  fun trackPermitZoneSelected(zone: ParkingZone) {
    val eventTracker = CompositeEventTracker.getInstance(context)
    val propertiesBuilder = EventPropertiesBuilder().apply {
      putString("Zone name", zone.zoneName)
      putString("Zone number", zone.zoneNumber)
      putString("Zone location", zone.zoneLocation)
      putString("Zone operator", zone.operatorId)
      putString("Zone type", "Buy time")
      putString("Availability", zoneUtils.getBusynessLabel(zone.availability))
      putString("Distance", zone.distance)
      putString("Selected from", "Permit")
      putString("ULEZ zone", if (zoneUtils.isUlezZone(zone)) "Yes" else "No")
    }
    eventTracker.track("zone_selected", propertiesBuilder.params)
  }

  fun trackViewOnMap(zoneNumber: String, source: String) {
    val eventTracker = CompositeEventTracker.getInstance(context)
    val propertiesBuilder = EventPropertiesBuilder().apply {
      putString("Selected from", source)
      putString("Zone number", zoneNumber)
    }
    eventTracker.track("choose_location_view_on_map", propertiesBuilder.params)
  }

  /**
   * Sends the same two properties as trackViewOnMap under another event name, but takes source
   * before zoneNumber, the reverse of that method's order.
   */
  fun trackUlezDialog(source: String, zoneNumber: String) {
    val eventTracker = CompositeEventTracker.getInstance(context)
    val propertiesBuilder = EventPropertiesBuilder().apply {
      putString("Selected from", source)
      putString("Zone number", zoneNumber)
    }
    eventTracker.track("show_ulez_dialog", propertiesBuilder.params)
  }

  fun trackZoneSelected(
    zone: ParkingZone,
    source: String,
    listPosition: Int? = null,
    fromFavourite: Boolean = false
  ) {
    // A zone without a charge method is reported as buy time
    val zoneType = when (zone.chargeMethod) {
      // Any other charge method value, including one that ActionType does not define, is reported
      // as "Start stop".
      null, ActionType.BUYTIME.value -> "Buy time"
      else -> "Start stop"
    }
    val propertiesBuilder = EventPropertiesBuilder().apply {
      putString("Zone name", zone.zoneName)
      putString("Zone number", zone.zoneNumber)
      putString("Zone location", zone.zoneLocation)
      putString("Zone operator", zone.operatorId)
      putString("Zone type", zoneType)
      putString("Availability", zoneUtils.getBusynessLabel(zone.availability))
      putString("Distance", zone.distance)
      // For example, source "Search" with fromFavourite true gives "Search(Favourite)", with no
      // space.
      val selectedFrom = if (fromFavourite) "$source(Favourite)" else source
      putString("Selected from", selectedFrom)
      putString("ULEZ zone", if (zoneUtils.isUlezZone(zone)) "Yes" else "No")
      // When listPosition is null the property is left out completely rather than sent as zero.
      listPosition?.let { putInt("List position", it) }
    }
    CompositeEventTracker.getInstance(context).track("zone_selected", propertiesBuilder.params)
  }
}
