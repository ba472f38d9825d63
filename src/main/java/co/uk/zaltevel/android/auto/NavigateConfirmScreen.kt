package co.uk.zaltevel.android.auto

import android.content.Intent
import android.location.Location
import android.net.Uri

import androidx.car.app.CarContext
import androidx.car.app.model.Action
import androidx.car.app.model.CarColor
import androidx.car.app.model.CarIcon
import androidx.car.app.model.MessageTemplate
import androidx.car.app.model.Template
import androidx.core.graphics.drawable.IconCompat

import co.uk.zaltevel.android.R

class NavigateConfirmScreen(context: CarContext, private val location: Location) : BaseScreen(context) {

    companion object {
        const val DEFAULT_FLAGS = 0
    }

    private fun startNavigation() {
        // With a q query the 0,0 centre is not used. The query is "lat,lng", for example
        // geo:0,0?q=51.5,-0.15.
        val geoUri = Uri.parse("geo:0,0?q=" + location.latitude + "," + location.longitude)
        // Sent only to the Google Maps package.
        val navigationIntent = Intent("androidx.car.app.action.NAVIGATE", geoUri)
            .setPackage("com.google.android.apps.maps")
        k().g(navigationIntent)
    }

    override fun q(): Template {
        return MessageTemplate.Builder(k().getString(R.string.auto_confirm_navigate_message))
            .apply {
                d(k().getString(R.string.auto_confirm_navigate_title))
                c(Action.b_4)
                a(Action.Builder().run {
                    e(k().getText(R.string.auto_confirm_navigate_cancel))
                    // Cancel is handled by NavigateConfirmBackListener rather than an inline
                    // lambda.
                    d(NavigateConfirmBackListener(this@NavigateConfirmScreen))
                    a()
                })
                a(Action.Builder().run {
                    e(k().getText(R.string.auto_location_details_navigate))
                    b(CarColor.c)
                    c(CarIcon.Builder(IconCompat.c(k(), R.drawable.ic_navigate_white))
                        .a())
                    d { startNavigation() }
                    a()
                })
            }.b()
    }
}
