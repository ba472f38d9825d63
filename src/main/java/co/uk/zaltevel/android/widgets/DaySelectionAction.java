/*
 * When an Observable built on it is subscribed, puts an HourPickerListener on the picker's days
 * picker, so each value reaches that subscriber; a later subscription replaces the listener.
 */
package co.uk.zaltevel.android.widgets;

import rx.Observable;
import rx.Subscriber;

public final class DaySelectionAction implements Observable.OnSubscribe {

    public final BookablesDurationPicker picker;

    public DaySelectionAction(BookablesDurationPicker picker) {
        this.picker = picker;
    }

    @Override
    public final void call(Object o) {
        BookablesDurationPicker picker = this.picker;
        Subscriber subscriber = (Subscriber) o;
        picker.getDaysPicker().setOnValueChangedListener(new HourPickerListener(subscriber));
    }
}
