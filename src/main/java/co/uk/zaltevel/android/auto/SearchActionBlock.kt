/*
 * Puts the grey search icon on an action and sends its click to a search listener bound to the
 * home screen.
 */
package co.uk.zaltevel.android.auto

import androidx.car.app.model.Action
import co.uk.zaltevel.android.R
import extensions.car.CarAppExtensions

internal class SearchActionBlock(private val screen: HomeCarScreen) : (Action.Builder) -> Unit {
    override fun invoke(builder: Action.Builder) {
        CarAppExtensions.setIcon(builder, screen.carContext, R.drawable.ic_search_grey)
        builder.setOnClickListener(HomeSearchClickListener(screen))
    }
}
