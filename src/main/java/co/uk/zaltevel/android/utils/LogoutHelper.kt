/*
 * Clears everything tied to the signed-in user and returns the app to its login screen. logout
 * calls clearAppData, which first runs clearUserPreferences (listed preference keys, the session
 * manager, the user cache and the in-memory session) and then wipes search history, dynamic
 * shortcuts, the analytics identity, saved sign-in data and repository data. Only after all that
 * does logout start the login activity in a fresh task and finish the caller, so no screen from
 * the old session stays on the back stack.
 */
package co.uk.zaltevel.android.utils

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutManager
import android.os.Build
import android.provider.SearchRecentSuggestions
import co.uk.zaltevel.android.LoginActivity
import co.uk.zaltevel.android.managers.SmartLockManager
import co.uk.zaltevel.android.roomdb.VehicleLocationRepository
import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager
import app.api.UserCache
import com.amplitude.api.Amplitude
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class LogoutHelper {

    fun clearUserPreferences(context: Context) {
        // This is the same preferences file name RateAppPrompt writes to; only the keys listed
        // below are removed, so any other key in the file survives logout.
        val preferences = context.getSharedPreferences(
            "${context.packageName}_preferences",
            Context.MODE_PRIVATE
        )
        with(preferences.edit()) {
            remove("Phone")
            remove("Password")
            remove("Firstname")
            remove("Lastname")
            remove("Email")
            remove("SMSConfirm")
            remove("SMSReminder")
            remove("HasNeverParked")
            remove("UserId")
            remove("recentParkedZoneNumbers")
            remove("ivrUserAccountIncomplete")
            remove("SavedPaymentMethodType")
            remove("SavedPaymentMethodId")
            remove("HasNeverUsedStartStop")
            remove("NearbyLocationBannerClosed")
            remove("MapLocationBannerClosed")
            remove("AppUpdateLastAskTime")
            remove("CorporateEligibilityClosed")
            remove("corpDialogReceiptsDismissed")
            remove("corpDialogNearbyDismissed")
            remove("CorpEligiblityNagDate")
            remove("corpDialogDismissed")
            remove("bluetoothReminders")
            remove("bluetoothAddress")
            remove("bluetoothName")
            remove("startStopSessionActive")
            // commit writes synchronously, so the keys are gone before the session and cache are
            // cleared and before logout opens the login screen.
            commit()
        }
        SessionManager.getInstance(context).clear()
        UserCache(context).clearCache()
        AppHolder.setSession(null)
    }

    fun logout(activity: Activity) {
        val application = activity.application
        clearAppData(application)

        val intent = Intent(activity, LoginActivity::class.java).apply {
            //Clear any other activities from the current task as they are no longer needed
            //At the same time open a new task since app now cleared
            flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        }
        activity.startActivity(intent)
        activity.finish()
    }

    fun clearAppData(application: Application) {
        clearUserPreferences(application)

        SearchRecentSuggestions(
            application,
            "co.uk.zaltevel.android.search",
            1).clearHistory()

        // ShortcutManager exists only from API 25 (N_MR1), so older devices have no dynamic
        // shortcuts to remove and skip this step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            val shortcutManager =
                application.getSystemService(ShortcutManager::class.java)
            shortcutManager.removeAllDynamicShortcuts()
        }

        // Amplitude client updates on logout
        Amplitude.getInstance().apply {
            // Clearing the user id and regenerating the device id keeps later analytics events
            // from being linked to the logged-out user or to this install's earlier id.
            setUserId(null)
            regenerateDeviceId()
            clearUserProperties()
        }

        val smartLockManager = SmartLockManager.getInstance(application)
        smartLockManager.disableAutoSignIn()
        smartLockManager.clearSavedCredential()

        VehicleLocationRepository(application).run {
            // The repository work runs on an IO thread; the emitted Int is never read and
            // subscribe() returns at once, so clearAppData does not wait for it.
            Observable.create<Int> { VehicleLocationRepository.subscribeCount(this, it) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe()
        }
    }
}
