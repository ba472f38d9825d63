/*
 * StartDateFragment.onBookingChanged subscribes this listener to the date picker's subject on the
 * main thread. It works directly on that fragment's package-private startCalendar, is24Hour and
 * startTimeSelector fields, and hands the time step to the picker whose result DateTimeAdjuster
 * receives.
 */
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
        Calendar cal = (Calendar) calendar;
        // Only year, month and day are replaced, so the hour and minute already in startCalendar
        // become the time picker's starting values.
        this.fragment.startCalendar.set(Calendar.YEAR, cal.get(Calendar.YEAR));
        this.fragment.startCalendar.set(Calendar.MONTH, cal.get(Calendar.MONTH));
        this.fragment.startCalendar.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH));
        TimePickerHelper.Builder timeBuilder = new TimePickerHelper.Builder();
        timeBuilder.setUse24Hour(this.fragment.is24Hour);
        timeBuilder.setHour(this.fragment.startCalendar.get(Calendar.HOUR_OF_DAY));
        timeBuilder.setMinute(this.fragment.startCalendar.get(Calendar.MINUTE));
        this.fragment.startTimeSelector.configure(timeBuilder);
        this.fragment.startTimeSelector.show();
    }
}
