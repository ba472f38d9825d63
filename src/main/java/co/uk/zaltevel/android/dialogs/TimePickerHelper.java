/*
 * The Builder only carries the start hour, the start minute and the 24-hour flag into configure,
 * which builds the TimePickerDialog. show uses that dialog, so calling it before configure throws
 * a NullPointerException. Calling configure again replaces the dialog with a new one. Each
 * confirmed pick emits a fresh Calendar.
 */
package co.uk.zaltevel.android.dialogs;

import android.app.TimePickerDialog;
import android.content.Context;

import java.util.Calendar;

import rx.subjects.PublishSubject;

/**
 * Shows a time picker set up from a Builder and passes each confirmed time to
 * timeSelectedSubject, as a Calendar of today at the picked hour and minute. configure must run
 * before show.
 */
public class TimePickerHelper {
    private final Context context;
    /**
     * A PublishSubject, so subscribe before show or picks made earlier are missed.
     */
    private final PublishSubject<Calendar> timeSelectedSubject = PublishSubject.create();
    private TimePickerDialog timePickerDialog;

    public TimePickerHelper(Context context) {
        this.context = context;
    }

    public PublishSubject<Calendar> getTimeSelectedSubject() {
        return timeSelectedSubject;
    }

    private void onTimeSelected(int hourOfDay, int minute) {
        // Starts from the current moment, and only the hour and minute are replaced. Picking 09:30
        // at 14:12:45 gives today at 09:30:45, with the seconds and milliseconds kept.
        Calendar selectedTime = Calendar.getInstance();
        selectedTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
        selectedTime.set(Calendar.MINUTE, minute);
        timeSelectedSubject.onNext(selectedTime);
    }

    public void configure(Builder builder) {
        timePickerDialog = new TimePickerDialog(context, (view, hourOfDay, minute) -> onTimeSelected(hourOfDay, minute),
                builder.hour, builder.minute, builder.use24Hour);
    }

    public void show() {
        timePickerDialog.show();
    }

    public static class Builder {
        /**
         * Fields left unset stay at false and 0, so a bare Builder opens at 00:00 in 12-hour mode.
         */
        private boolean use24Hour;
        private int hour;
        private int minute;

        public Builder setUse24Hour(boolean use24Hour) {
            this.use24Hour = use24Hour;
            return this;
        }

        public Builder setHour(int hour) {
            this.hour = hour;
            return this;
        }

        public Builder setMinute(int minute) {
            this.minute = minute;
            return this;
        }
    }
}
