/*
 * Combines three stored preference values with two remote config values to answer a single yes/no
 * question. It only reads and never writes, so the count, review response and review date change
 * elsewhere.
 */
package co.uk.zaltevel.android.managers

import androidx.annotation.Keep
import co.uk.zaltevel.android.remoteConfig.RemoteConfig
import java.util.Calendar

// Decides whether the rate app dialog should be displayed, based on the parking action count
// and the remote configuration
class RateAppManager(private val storedPreferences: AppPreferences, private val remoteConfig: RemoteConfig) {

    fun shouldShowRateDialog(): Boolean {

        // The opt-out flag overrides every other rule.
        return if (storedPreferences.preferences.getBoolean(PREF_DONT_ASK_AGAIN_TO_RATE, false)) {
            false
        } else {
            // Gradually prompt the user to leave a rating
            val sessionCount = storedPreferences.preferences.getInt(PREF_PARKING_ACTION_COUNT, 0)
            val askToRateSessionAgainCount =
                remoteConfig.getLong("show_rate_app_dialog_session_frequency")

            // Return false if the remote configuration session frequency is set to 0
            return when {
                // This also keeps the modulo below from dividing by zero. With frequency 5, counts
                // 0, 5 and 10 pass the next check while 7 does not.
                askToRateSessionAgainCount == 0L -> false
                (sessionCount % askToRateSessionAgainCount) != 0L -> false
                // A response of 0 means none was recorded, so every matching count shows the
                // dialog.
                storedPreferences.preferences.getInt(REVIEW_RESPONSE, 0) == 0 -> true
                else -> {
                    val askAgainFrequency = remoteConfig.getLong(
                        "ask_to_rate_again_monthly_frequency"
                    )
                        .toInt()
                    val reviewDate = storedPreferences.preferences.getLong(REVIEW_DATE, 0L)

                    // Without a positive month interval or a stored review date there is no
                    // reference point, so the dialog is never shown again on this path.
                    if (askAgainFrequency <= 0 || reviewDate == 0L) return false else {

                        val today = Calendar.getInstance()
                        val askAgainCal = Calendar.getInstance().apply {
                            timeInMillis = reviewDate
                            // Month arithmetic clamps the day, so a review on 31 January plus one
                            // month lands on the last day of February. The result is true only
                            // strictly after that moment.
                            add(Calendar.MONTH, askAgainFrequency)
                        }
                        return today.after(askAgainCal)
                    }
                }
            }
        }
    }

    @Keep
    companion object {
        const val PREF_PARKING_ACTION_COUNT = "PREF_PARKING_ACTION_COUNT"
        const val REVIEW_RESPONSE = "ReviewResponse"
        private const val REVIEW_DATE = "ReviewDate"
        private const val PREF_DONT_ASK_AGAIN_TO_RATE = "PREF_DONT_ASK_AGAIN_TO_RATE"
    }
}
