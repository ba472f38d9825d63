/*
 * Confirmation screen shown before handing off to turn-by-turn navigation. It shows a message with
 * two actions: cancel, handled by NavigateConfirmBackListener, and a green navigate action.
 * Navigate builds a geo URI that queries the stored coordinates, and sends it with the car app
 * library's NAVIGATE action, addressed to one maps package, through startCarApp.
 */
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
        // The q parameter carries the destination, with 0,0 as the centre; latitude 51.5 and
        // longitude -0.12 give geo:0,0?q=51.5,-0.12.
        val geoUri = Uri.parse("geo:0,0?q=" + location.latitude + "," + location.longitude)
        val navigationIntent = Intent("androidx.car.app.action.NAVIGATE", geoUri)
            .setPackage("com.google.android.apps.maps")
        // startCarApp hands the intent to the car host, which opens the matching navigation app in
        // place of this one.
        carContext.startCarApp(navigationIntent)
    }

    override fun onGetTemplate(): Template {
        return MessageTemplate.Builder(carContext.getString(R.string.auto_confirm_navigate_message))
            .apply {
                setTitle(carContext.getString(R.string.auto_confirm_navigate_title))
                setHeaderAction(Action.BACK)
                addAction(Action.Builder().run {
                    setTitle(carContext.getText(R.string.auto_confirm_navigate_cancel))
                    setOnClickListener(NavigateConfirmBackListener(this@NavigateConfirmScreen))
                    build()
                })
                addAction(Action.Builder().run {
                    setTitle(carContext.getText(R.string.auto_location_details_navigate))
                    setBackgroundColor(CarColor.GREEN)
                    setIcon(CarIcon.Builder(IconCompat.createWithResource(carContext, R.drawable.ic_navigate_white))
                        .build())
                    setOnClickListener { startNavigation() }
                    build()
                })
            }.build()
    }
}
