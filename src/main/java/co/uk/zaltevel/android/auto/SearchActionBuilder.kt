package co.uk.zaltevel.android.auto

import androidx.car.app.model.Action
import co.uk.zaltevel.android.R
import extensions.car.CarAppExtensions

/**
 * Configures the nearby screen's search action. A click goes to NearbyZonesSearchListener.
 */
internal class SearchActionBuilder(private val screen: NearbyZonesScreen) : (Action.Builder) -> Unit {
    override fun invoke(builder: Action.Builder) {
        CarAppExtensions.setIcon(builder, screen.carContext, R.drawable.ic_search_grey)
        builder.setOnClickListener(NearbyZonesSearchListener(screen))
    }
}
