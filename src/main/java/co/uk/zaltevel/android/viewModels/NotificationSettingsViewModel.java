/*
 * Exposes three SMS preferences and an enabled flag as LiveData, filled from a UserDetails
 * response, and reports the outcome into a status LiveData supplied by the caller.
 * updateNotificationSettings also sends the three preferences to Amplitude as user properties.
 * Every update uses setValue, so these methods must run on the main thread.
 */
package co.uk.zaltevel.android.viewModels;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.amplitude.api.Amplitude;
import com.amplitude.api.Identify;

import app.account.model.SmsPreferences;
import api.model.response.UserDetails;

import co.uk.zaltevel.android.model.Result;

public class NotificationSettingsViewModel extends AndroidViewModel {

    private MutableLiveData<Boolean> startParkingSmsLiveData;
    private MutableLiveData<Boolean> expiryReminderSmsLiveData;
    private MutableLiveData<Boolean> stopParkingSmsLiveData;
    private MutableLiveData<Boolean> smsEnabledLiveData;

    public NotificationSettingsViewModel(Application application) {
        super(application);

        startParkingSmsLiveData = new MutableLiveData<>();
        expiryReminderSmsLiveData = new MutableLiveData<>();
        stopParkingSmsLiveData = new MutableLiveData<>();
        smsEnabledLiveData = new MutableLiveData<>();
    }

    public LiveData<Boolean> getStartParkingSmsLiveData() {
        return startParkingSmsLiveData;
    }

    public LiveData<Boolean> getSmsEnabledLiveData() {
        return smsEnabledLiveData;
    }

    public LiveData<Boolean> getExpiryReminderSmsLiveData() {
        return expiryReminderSmsLiveData;
    }

    public LiveData<Boolean> getStopParkingSmsLiveData() {
        return stopParkingSmsLiveData;
    }

    public void handleResponse(MutableLiveData status, UserDetails response) {
        if (response.isSuccess()) {
            smsEnabledLiveData.setValue(response.getEmailVatReceipt());

            // Without SMS settings, the three preference LiveData keep their earlier values and
            // Amplitude is not updated.
            if (response.getSmsSettings() != null)
                updateNotificationSettings(response.getSmsSettings());

            // Status is set last, so observers reacting to it already see the new preference
            // values.
            status.setValue(Result.DEFAULT);
        } else {
            // On failure, only the first error's message becomes the label. With a null or empty
            // error list, plain EMPTY is set.
            if (response.getErrors() != null && response.getErrors().size() > 0) {
                status.setValue(Result.EMPTY.withLabel(response.getErrors().get(0).getErrorMessage()));
            } else {
                status.setValue(Result.EMPTY);
            }
        }
    }

    public void setSmsEnabled(boolean enabled) {
        smsEnabledLiveData.setValue(enabled);
    }

    public void updateNotificationSettings(SmsPreferences smsSettings) {

        startParkingSmsLiveData.setValue(smsSettings.getSmsConfirm());
        expiryReminderSmsLiveData.setValue(smsSettings.getSmsReminder());
        stopParkingSmsLiveData.setValue(smsSettings.getSmsStop());

        // Each Boolean becomes "Unselected" when null, "On" when true and "Off" when false. For
        // example, a null getSmsConfirm gives "Unselected", and false gives "Off".
        String startParkingSmsEnabled = smsSettings.getSmsConfirm() == null ? "Unselected" : smsSettings.getSmsConfirm() ? "On" : "Off";
        String expiryReminderSmsEnabled = smsSettings.getSmsReminder() == null ? "Unselected" : smsSettings.getSmsReminder() ? "On" : "Off";
        String stopParkingSmsEnabled = smsSettings.getSmsStop() == null ? "Unselected" : smsSettings.getSmsStop() == false ? "Off" : "On";

        Identify props = new Identify();
        props.set("Notifications: Start parking SMS", startParkingSmsEnabled);
        props.set("Notifications: Expiry reminder SMS", expiryReminderSmsEnabled);
        props.set("Notifcations: Stop parking SMS", stopParkingSmsEnabled);
        // Sends the three strings as user properties through the default Amplitude instance.
        Amplitude.getInstance().identify(props);
    }

}
