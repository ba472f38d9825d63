/*
 * Base for car screens that ties navigation to the login session. On start it listens on the local
 * broadcast bus for "action_logout" and adds a back handler; on stop both are removed again. The
 * back handler and pushScreen ask sessionManager.isLoggedIn(): when logged out they relaunch the
 * car app service through restartApp instead of popping or pushing. A subclass gets this only if
 * it adds itself as its own lifecycle observer, since onStart and onStop here are
 * DefaultLifecycleObserver callbacks.
 */
package co.uk.zaltevel.android.auto

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter

import androidx.activity.OnBackPressedCallback
import androidx.annotation.Keep
import androidx.car.app.CarContext
import androidx.car.app.Screen
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager

import androidx.localbroadcastmanager.content.LocalBroadcastManager

abstract class BaseScreen(carContext: CarContext) : Screen(carContext), DefaultLifecycleObserver {

    private val sessionManager = SessionManager.getInstance(carContext)
    private val logoutReceiver = RestartReceiver(carContext)

    /**
     * Kept so that onStop can remove the callback added in onStart; without it each start would
     * add one more callback to the dispatcher.
     */
    private var backCallback: OnBackPressedCallback? = null

    override fun onStop(owner: LifecycleOwner) {
        LocalBroadcastManager.getInstance(carContext).unregisterReceiver(logoutReceiver)
        backCallback?.remove()
    }

    override fun onStart(owner: LifecycleOwner) {
        // Registered only between start and stop, so a logout broadcast restarts the app only
        // while this screen is started.
        LocalBroadcastManager.getInstance(carContext).registerReceiver(logoutReceiver, IntentFilter("action_logout"))

        carContext.onBackPressedDispatcher
            .addCallback(this, object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    if (!sessionManager.isLoggedIn()) {
                        restartApp(carContext)
                    } else {
                        screenManager.pop()
                    }
                }
            }.also { backCallback = it })
    }

    protected fun pushScreen(screen: BaseScreen) {
        if (!sessionManager.isLoggedIn()) {
            restartApp(carContext)
        } else {
            screenManager.push(screen)
        }
    }

    @Keep
    companion object {
        /**
         * The intent names only the ZalteVelCarAppService component, with no action or extras.
         */
        fun restartApp(context: CarContext) {
            context.startCarApp(Intent()
                .setComponent(ComponentName(
                    context, ZalteVelCarAppService::class.java)))
        }
    }
}
