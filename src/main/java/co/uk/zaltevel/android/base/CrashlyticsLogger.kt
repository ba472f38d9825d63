/*
 * Sends messages and exceptions from the rest layer's Logging to Firebase Crashlytics as
 * breadcrumb logs and non-fatal reports.
 */
package co.uk.zaltevel.android.base

import com.google.firebase.crashlytics.FirebaseCrashlytics
import uk.co.ellazo.zaltevel.rest.core.manager.Logging

class CrashlyticsLogger : Logging.Logger {
    override fun logMessage(message: String) {
        FirebaseCrashlytics.getInstance().log(message)
    }

    override fun logException(throwable: Throwable) {
        FirebaseCrashlytics.getInstance().recordException(throwable)
    }
}
