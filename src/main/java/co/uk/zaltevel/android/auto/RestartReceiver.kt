/*
 * Relaunches the car app whenever it receives a broadcast, whatever the intent; BaseScreen
 * registers it for the logout action.
 */
package co.uk.zaltevel.android.auto

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import androidx.car.app.CarContext

class RestartReceiver(private val carContext: CarContext) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        BaseScreen.restartApp(carContext)
    }
}
