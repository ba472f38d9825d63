/*
 * Tracks update-prompt timing in memory and passes dialog button presses to subscribers through
 * two Rx subjects. shouldCheckUpdate allows one check per hour and stamps the time when it says
 * yes. shouldRemindLater waits a day after the last "later" press. getInstance creates one shared
 * instance and seeds lastAskTime from preferences.
 */
package co.uk.zaltevel.android.managers

import android.content.DialogInterface
import androidx.annotation.Keep
import java.util.concurrent.TimeUnit
import rx.subjects.PublishSubject

open class ZalteVelAppUpdateManager {

    lateinit var preferences: AppPreferences

    var updateAvailable = false
    var updateCode = -1

    val laterEvents: PublishSubject<String> = PublishSubject.create()

    val updateEvents: PublishSubject<Void> = PublishSubject.create()

    private var lastAskTime = -1L

    private val askIntervalMillis = TimeUnit.HOURS.toMillis(1L)

    private var lastLaterTime = -1L

    private val laterIntervalMillis = TimeUnit.DAYS.toMillis(1L)

    fun onUpdateConfirmed(dialog: DialogInterface, which: Int) {
        // The subject carries Void, which has no instances, so null is the only value that can
        // signal a confirmation.
        updateEvents.onNext(null)
    }

    fun onLaterClicked(dialog: DialogInterface, which: Int) {
        lastLaterTime = System.currentTimeMillis()
        laterEvents.onNext("user chose later when prompted")
    }

    fun shouldRemindLater(): Boolean {
        // -1 means "later" was never pressed, so this returns true until the first press.
        return lastLaterTime == -1L || System.currentTimeMillis() > lastLaterTime + laterIntervalMillis
    }

    fun shouldCheckUpdate(): Boolean {
        val now = System.currentTimeMillis()
        val due = lastAskTime == -1L || now > lastAskTime + askIntervalMillis
        // A true result claims the slot, so a second call within the hour returns false.
        if (due) lastAskTime = now
        return due
    }

    @Keep
    companion object {
        var instance: ZalteVelAppUpdateManager? = null

        /**
         * The preferences argument is used only on the first call; later calls return the existing
         * instance unchanged. There is no synchronisation.
         */
        fun getInstance(storedPreferences: AppPreferences): ZalteVelAppUpdateManager {
            if (instance == null) {
                instance = ZalteVelAppUpdateManager().also {
                    it.preferences = storedPreferences
                }
                instance?.let {
                    it.lastAskTime = storedPreferences.preferences.getLong("AppUpdateLastAskTime", -1L)
                }
            }
            return instance!!
        }
    }

}
