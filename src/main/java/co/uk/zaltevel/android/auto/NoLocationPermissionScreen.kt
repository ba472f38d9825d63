/*
 * Shows a message built from the location-denied string resource, with a back action as the only
 * way out.
 */
package co.uk.zaltevel.android.auto

import androidx.car.app.CarContext
import androidx.car.app.model.Action
import androidx.car.app.model.MessageTemplate
import androidx.car.app.model.Template
import co.uk.zaltevel.android.R

class NoLocationPermissionScreen(context: CarContext) : BaseScreen(context) {
    override fun onGetTemplate(): Template {
        return MessageTemplate.Builder(carContext.getString(R.string.car_locations_denied))
                .setHeaderAction(Action.BACK)
                .build()
    }

}
