/*
 * Works as a function that fills a passed-in row builder: it sets the sessions title, marks the
 * row browsable and attaches a HomeActiveClickListener bound to the home screen.
 */
package co.uk.zaltevel.android.auto

import androidx.car.app.model.Row
import co.uk.zaltevel.android.R

internal class ZoneRowBuilder(private val homeScreen: HomeCarScreen) : (Row.Builder) -> Unit {
    override fun invoke(row: Row.Builder) {
        row.setTitle(homeScreen.carContext.getString(R.string.shortcut_sessions_long_title))
            .setBrowsable(true)
            .setOnClickListener(HomeActiveClickListener(homeScreen))
    }
}
