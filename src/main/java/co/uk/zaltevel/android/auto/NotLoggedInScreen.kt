/*
 * Shows a not-logged-in message with an exit action and waits for a login to happen elsewhere in
 * the app. While the screen is started, it listens for the local "action_login" broadcast, and
 * receiving one restarts the car app through BaseScreen.restartApp. Registering in onStart and
 * unregistering in onStop keep the receiver active only while the screen is started.
 */
package co.uk.zaltevel.android.auto

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.car.app.CarContext
import androidx.car.app.Screen
import androidx.car.app.model.Action
import androidx.car.app.model.MessageTemplate
import androidx.car.app.model.Template
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import co.uk.zaltevel.android.R
import androidx.localbroadcastmanager.content.LocalBroadcastManager

class NotLoggedInScreen(carContext: CarContext) : Screen(carContext), DefaultLifecycleObserver {
    private val loginReceiver: LoginReceiver = LoginReceiver(carContext)

    init {
        // Without this, onStart and onStop would never run and the receiver would never be
        // registered.
        lifecycle.addObserver(this)
    }

    override fun onGetTemplate(): Template {
        return MessageTemplate.Builder(carContext.getString(R.string.auto_not_logged_in, "ExamplePark"))
                .setHeaderAction(Action.APP_ICON)
                .addAction(
                        Action.Builder()
                                .setTitle(carContext.getString(R.string.auto_exit))
                                .setOnClickListener(NotLoggedInBackListener(this))
                                .build())
                .build()
    }

    override fun onStart(owner: LifecycleOwner) {
        LocalBroadcastManager.getInstance(carContext).registerReceiver(loginReceiver, IntentFilter("action_login"))
    }

    override fun onStop(owner: LifecycleOwner) {
        LocalBroadcastManager.getInstance(carContext).unregisterReceiver(loginReceiver)
    }

    class LoginReceiver(private val carContext: CarContext) : BroadcastReceiver() {
        /**
         * Uses the car context captured at construction, not the context passed to onReceive.
         */
        override fun onReceive(context: Context, intent: Intent) = BaseScreen.restartApp(carContext)
    }
}
