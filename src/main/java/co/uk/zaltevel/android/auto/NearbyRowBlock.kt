/*
 * Sets up a browsable car row with the nearby-locations heading as its title; its click is handled
 * by a listener bound to the home screen.
 */
package co.uk.zaltevel.android.auto

import androidx.car.app.model.Row
import co.uk.zaltevel.android.R

internal class NearbyRowBlock(private val screen: HomeCarScreen) : (Row.Builder) -> Unit {
    override fun invoke(builder: Row.Builder) {
        builder.setTitle(screen.carContext.getString(R.string.nearby_locations_subheading))
                .setBrowsable(true)
                .setOnClickListener(HomeNearbyClickListener(screen))
    }
}
