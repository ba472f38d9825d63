/*
 * Lets each SMS setting be true, false or unset while Gson reads and writes it as an integer.
 * Private Int backing fields hold the JSON values, and public nullable Boolean properties convert
 * both ways.
 */
package ctt.uk.co.api.zaltevel.rest.models.data

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

// Each flag is stored as 2 = not set, 1 = true, 0 = false
class SMSSettings {

    /**
     * For example, 2 gives null, 1 gives true, and 0 or any other number, such as 5 from JSON,
     * gives false; setting null stores 2.
     */
    var smsConfirm: Boolean?
        get() = if (smsConfirmValue == 2) null else smsConfirmValue == 1
        set(value) { smsConfirmValue = if (value == null) 2 else if (value) 1 else 0 }

    /**
     * If the key is missing from the JSON, the initializer's 2 stays, so smsConfirm reads as null.
     */
    @SerializedName("SMSConfirm")
    private var smsConfirmValue: Int = 2

    var smsReminder: Boolean?
        get() = if (smsReminderValue == 2) null else smsReminderValue == 1
        set(value) { smsReminderValue = if (value == null) 2 else if (value) 1 else 0 }

    @SerializedName("SMSReminder")
    private var smsReminderValue: Int = 2

    var smsStop: Boolean?
        get() = if (smsStopValue == 2) null else smsStopValue == 1
        set(value) { smsStopValue = if (value == null) 2 else if (value) 1 else 0 }

    @SerializedName("SMSStop")
    private var smsStopValue: Int = 2

    @Keep
    companion object
}
