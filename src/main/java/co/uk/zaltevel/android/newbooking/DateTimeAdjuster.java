/*
 * Applies a picked time to the booking start in StartDateFragment. It keeps the day already held
 * in startCalendar, checks the time against now and an optional minimum, and may move the time. It
 * then writes the result back to the fragment and the view model and refreshes the start date
 * text.
 */
package co.uk.zaltevel.android.newbooking;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import co.uk.zaltevel.android.R;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import rx.functions.Action1;

class DateTimeAdjuster implements Action1 {
    final StartDateFragment owner;
    /**
     * When false, any time later than now is pulled back to now.
     */
    final boolean allowPast;
    /**
     * When true, selecting a time inside the minimum window shows the late pay error instead of
     * adjusting the time.
     */
    final boolean checkMinimum;


    DateTimeAdjuster(StartDateFragment currentFragment, boolean checkMinimumPayTime, boolean allowPastTime) {
        this.owner = currentFragment;

        this.checkMinimum = checkMinimumPayTime;
        this.allowPast = allowPastTime;
    }

    @Override
    public void call(Object calendarChanged) {
        // Passed to setPurchaseEnabled on the checkMinimum path.
        boolean disablePurchase;
        // The calendar passed in is changed in place and then copied into startCalendar.
        Calendar selectedDate = (Calendar) calendarChanged;
        boolean earliestDateSelected = false;

        // keep the already chosen day and take only the time from the picker
        selectedDate.set(Calendar.YEAR, this.owner.startCalendar.get(Calendar.YEAR));
        selectedDate.set(Calendar.MONTH, this.owner.startCalendar.get(Calendar.MONTH));
        selectedDate.set(Calendar.DAY_OF_MONTH, this.owner.startCalendar.get(Calendar.DAY_OF_MONTH));

        Calendar now = Calendar.getInstance();
        // Only seconds are cleared here; milliseconds stay as read from the clock.
        now.set(Calendar.SECOND, 0);

        // The value is treated as whole hours. Example with 2 hours and now 14:00: a pick of 13:00
        // is before now but after 12:00, so the error shows and setPurchaseEnabled gets true. A
        // pick of 11:00 or 15:00 hides the error and gets false. A null or non-positive value
        // always hides the error.
        if (this.checkMinimum) {
            Integer minimumBookingTimeHours = (Integer) this.owner.viewModel.getExtendMinutes().getValue();
            if (minimumBookingTimeHours == null || minimumBookingTimeHours.intValue() <= 0 || selectedDate.getTimeInMillis() >= now.getTimeInMillis() || selectedDate.getTimeInMillis() <= now.getTimeInMillis() - TimeUnit.HOURS.toMillis((long) minimumBookingTimeHours.intValue())) {
                this.owner.latePayError.setVisibility(View.GONE);
                disablePurchase = false;
            } else {
                this.owner.latePayError.setVisibility(View.VISIBLE);
                TextView textView = this.owner.latePayError;
                Fragment fragment = this.owner;
                textView.setText(fragment.getString(R.string.text_late_pay_before_minimum, new Object[]{fragment.getResources().getQuantityString(R.plurals.hours, minimumBookingTimeHours.intValue(), new Object[]{minimumBookingTimeHours})}));
                earliestDateSelected = true;
                disablePurchase = true;
            }
            this.owner.viewModel.setPurchaseEnabled(Boolean.valueOf(disablePurchase));
        } else {
            // Without the minimum check, a time before now is raised to now and setPurchaseEnabled
            // always gets false.
            if (selectedDate.getTimeInMillis() < now.getTimeInMillis()) {
                selectedDate.setTime(now.getTime());
            }
            this.owner.viewModel.setPurchaseEnabled(Boolean.FALSE);
        }
        // Runs on both paths, so with allowPast false and checkMinimum false the start always ends
        // up equal to now.
        if (!this.allowPast && selectedDate.getTimeInMillis() > now.getTimeInMillis()) {
            selectedDate.setTime(now.getTime());
        }

        this.owner.startCalendar.setTime(selectedDate.getTime());

        // A time inside the minimum window updates startCalendar and the text but is not sent to
        // the view model as the start time.
        if (!earliestDateSelected) {
            this.owner.viewModel.setStartTime(this.owner.startCalendar.getTimeInMillis());
        }
        this.owner.updateStartDateText();
    }
}
