package co.uk.zaltevel.android.newbooking;

import co.uk.zaltevel.android.dialogs.TimePickerHelper;

import java.util.Calendar;

import rx.functions.Action1;

/**
 * Applies the picked date to the start calendar and then asks for the start time.
 */
class BookingStartDateListener implements Action1 {
    final StartDateFragment fragment;

    BookingStartDateListener(StartDateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void call(Object calendar) {
        // Calendar fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH, so only the date moves and
        // the hour and minute already chosen are kept.
        Calendar cal = (Calendar) calendar;
        this.fragment.startCalendar.set(1, cal.get(1));
        this.fragment.startCalendar.set(2, cal.get(2));
        this.fragment.startCalendar.set(5, cal.get(5));
        TimePickerHelper.Builder timeBuilder = new TimePickerHelper.Builder();
        timeBuilder.setUse24Hour(this.fragment.is24Hour);
        // Fields 11 and 12 are HOUR_OF_DAY and MINUTE, so the time picker opens on the start time
        // already held.
        timeBuilder.setHour(this.fragment.startCalendar.get(11));
        timeBuilder.setMinute(this.fragment.startCalendar.get(12));
        this.fragment.startTimeSelector.configure(timeBuilder);
        this.fragment.startTimeSelector.show();
    }
}
