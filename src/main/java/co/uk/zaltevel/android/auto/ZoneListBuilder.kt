/*
 * Fills a list builder with one row per zone of the nearby-zones screen and passes each zone's
 * position, so rows and markers are numbered in order; a null zone list leaves only the empty-list
 * message.
 */
package co.uk.zaltevel.android.auto

import androidx.car.app.model.ItemList
import co.uk.zaltevel.android.R
import extensions.car.CarAppExtensions

internal class ZoneListBuilder(private val screen: NearbyZonesScreen) : (ItemList.Builder) -> Unit {
    override fun invoke(listBuilder: ItemList.Builder) {
        listBuilder.setNoItemsMessage(screen.carContext.getString(R.string.auto_see_nearby_will_show))

        screen.zones?.withIndex()?.forEach { (index, zone) ->
            CarAppExtensions.addRow(listBuilder, ZoneRowBuilder2(zone, screen, index))
        }
    }
}
