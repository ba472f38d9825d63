/*
 * Works out whether a nag is due from a chosen nag date, the account join date and a stored or
 * last-parked date, all held in LiveData. formatNagDate produces timestamps in the same
 * utcIsoFormat that isNagDue parses.
 */
package co.uk.zaltevel.android.viewModels

import androidx.lifecycle.MutableLiveData
import app.account.model.UserAccount
import co.uk.zaltevel.android.managers.AppPreferences
import co.uk.zaltevel.android.utils.DateTimeHelper
import java.util.Calendar
import java.util.Date

class NagDateTracker {
    val nagInfo = MutableLiveData<UserAccount>()
    val corpAccount = MutableLiveData<AppPreferences?>()
    val nagHours = MutableLiveData(0)
    val nagDateText = MutableLiveData("")
    private val dateUtils = DateTimeHelper()

    fun formatNagDate(): String {
        val nagDate = Calendar.getInstance()
        val value = nagHours.value
        if (value != null) {
            // A nagHours of 24 gives this moment one day later; a null value formats the current
            // time.
            nagDate.add(Calendar.HOUR, value)
        }
        return dateUtils.utcIsoFormat.format(nagDate.time)
    }

    val isNagDue: Boolean
        get() {
            // A nagHours of 0 returns false at once. A missing or unparseable nagDateText or
            // corpJoinedDate also returns false.
            if (nagHours.value == null || nagHours.value != 0) {
                var chosenNag: Date
                var joinedDate: Date
                try {
                    chosenNag = dateUtils.utcIsoFormat.parse(nagDateText.value!!)!!
                    joinedDate = dateUtils.utcIsoFormat.parse(nagInfo.value?.corpJoinedDate!!)!!
                } catch (e: Exception) {
                    return false
                }
                // Stored nag date first, then the last parked date as fallback
                var nagDate: Date
                try {
                    nagDate = dateUtils.utcIsoFormat.parse(
                        corpAccount.value?.preferences?.getString("CorpEligiblityNagDate", null)!!
                    )!!
                } catch (e: Exception) {
                    try {
                        nagDate = dateUtils.utcIsoFormat.parse(nagInfo.value?.corpLastParked!!)!!
                    } catch (e1: Exception) {
                        // Neither date parsed, so the answer falls back to hasCorpAccount, or to
                        // false when no account is set.
                        return nagInfo.value?.hasCorpAccount ?: false
                    }
                }
                // In days: joined 1, chosen 10, nag date 5 and today 8 gives false, because today
                // is past the nag date but not the chosen one. With chosen 0 instead, only the nag
                // date is tested and the result is true.
                if (chosenNag.time > joinedDate.time) {
                    val today = Date()
                    if (today.time > nagDate.time) {
                        if (today.time > chosenNag.time) {
                            return true
                        }
                    }
                } else {
                    val today = Date()
                    if (today.time > nagDate.time) {
                        return true
                    }
                }
            }
            return false
        }
}
