/*
 * Sets up a browsable row titled with the recent string; its click goes to a listener bound to the
 * home screen.
 */
package co.uk.zaltevel.android.auto

import androidx.car.app.model.Row
import co.uk.zaltevel.android.R

internal class RecentRowBlock(private val screen: HomeCarScreen) : (Row.Builder) -> Unit {
    override fun invoke(builder: Row.Builder) {
        builder.setTitle(screen.carContext.getString(R.string.recent))
                .setBrowsable(true)
                .setOnClickListener(HomeRecentClickListener(screen))
    }
}
