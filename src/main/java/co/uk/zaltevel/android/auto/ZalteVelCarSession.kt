/*
 * Picks the first car screen for each new session: the home screen when the session manager
 * reports a logged-in user, otherwise the not-logged-in screen.
 */
package co.uk.zaltevel.android.auto

import android.content.Intent
import androidx.car.app.Screen
import androidx.car.app.Session
import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager

class ZalteVelCarSession internal constructor() : Session() {
    override fun onCreateScreen(intent: Intent): Screen {
        return if (SessionManager.getInstance(carContext).isLoggedIn()) {
            HomeCarScreen(carContext)
        } else {
            NotLoggedInScreen(carContext)
        }
    }
}
