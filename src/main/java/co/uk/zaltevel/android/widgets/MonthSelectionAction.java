/*
 * When an Observable built on it is subscribed, puts a DayPickerListener on the picker's hours
 * picker, so each value reaches that subscriber; a later subscription replaces the listener.
 */
package co.uk.zaltevel.android.widgets;

import rx.Observable;
import rx.Subscriber;

public final class MonthSelectionAction implements Observable.OnSubscribe {

    public final BookablesDurationPicker picker;

    public MonthSelectionAction(BookablesDurationPicker picker) {
        this.picker = picker;
    }

    @Override
    public final void call(Object o) {
        BookablesDurationPicker picker = this.picker;
        Subscriber subscriber = (Subscriber) o;
        picker.getHoursPicker().setOnValueChangedListener(new DayPickerListener(subscriber));
    }
}
