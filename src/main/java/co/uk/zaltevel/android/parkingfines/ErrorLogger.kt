package co.uk.zaltevel.android.parkingfines

import android.util.Log
import rx.functions.Action1

/**
 * Logs a failed background lookup that the screen can do without.
 */
internal object ErrorLogger : Action1<Throwable> {

    override fun call(error: Throwable) {
        Log.w(ErrorLogger::class.java.simpleName, error)
    }
}
