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

import h.p.a.a

/**
 * Every screen refuses to move forward or back while logged out and restarts the app instead.
 */
abstract class BaseScreen(carContext: CarContext) : Screen(carContext), DefaultLifecycleObserver {

    private val sessionManager = SessionManager.getInstance(carContext)
    /**
     * One receiver per screen, registered for "action_logout" and unregistered as the same
     * instance.
     */
    private val logoutReceiver = RestartReceiver(carContext)

    override fun f(owner: LifecycleOwner) {
        a.b(k()).f(logoutReceiver)
    }

    override fun h(owner: LifecycleOwner) {
        a.b(k()).c(logoutReceiver, IntentFilter("action_logout"))

        k().d()
            .a(this, object : OnBackPressedCallback(true) {
                override fun b() {
                    // With no session, back restarts the app rather than returning to a screen
                    // that needs one.
                    if (!sessionManager.isLoggedIn()) {
                        restartApp(k())
                    } else {
                        m().e()
                    }
                }
            })
    }

    protected fun pushScreen(screen: BaseScreen) {
        // Same login rule as the back handler; a logged-out session never gets a new screen
        // pushed.
        if (!sessionManager.isLoggedIn()) {
            restartApp(k())
        } else {
            m().g(screen)
        }
    }

    @Keep
    companion object {
        /**
         * The intent names only the ZalteVelCarAppService component, with no action or extras.
         */
        fun restartApp(context: CarContext) {
            context.g(Intent()
                .setComponent(ComponentName(
                    context, ZalteVelCarAppService::class.java)))
        }
    }
}
