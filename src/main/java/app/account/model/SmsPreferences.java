/*
 * Stores three SMS options as ints, with 1 for on, 0 for off and 2 for unset, and exposes them as
 * nullable Booleans. New instances start unset.
 */
package app.account.model;

import com.google.gson.annotations.SerializedName;

public class SmsPreferences {

    @SerializedName("SMSConfirm")
    private int smsConfirm = 2;

    @SerializedName("SMSReminder")
    private int smsReminder = 2;

    @SerializedName("SMSStop")
    private int smsStop = 2;

    public Boolean getSmsConfirm() {
        // 2 maps to null and 1 to true. Any other stored value, such as 0 or a raw 5, reads as
        // false.
        if (smsConfirm == 2) return null;
        else {
            return smsConfirm == 1;
        }
    }

    public Boolean getSmsReminder() {
        if (smsReminder == 2) return null;
        else {
            return smsReminder == 1;
        }
    }

    public Boolean getSmsStop() {
        if (smsStop == 2) return null;
        else
            return smsStop == 1;
    }

    public void setSmsConfirm(Boolean smsConfirm) {
        if (smsConfirm == null) this.smsConfirm = 2;
        else this.smsConfirm = smsConfirm ? 1 : 0;
    }

    /**
     * Stores the int without any check, bypassing the Boolean mapping that setSmsReminder applies.
     */
    public void setSmsReminderRaw(int smsReminder) {
        this.smsReminder = smsReminder;
    }

    public void setSmsReminder(Boolean smsReminder) {
        if (smsReminder == null) this.smsReminder = 2;
        else this.smsReminder = smsReminder ? 1 : 0;
    }

    public void setSmsStop(Boolean smsStop) {
        if (smsStop == null) this.smsStop = 2;
        else this.smsStop = smsStop ? 1 : 0;
    }
}
