/*
 * When an Observable built on it is subscribed, puts a WeekPickerListener on the picker's weeks
 * picker, so each value reaches that subscriber; a later subscription replaces the listener.
 */
package co.uk.zaltevel.android.widgets;

import rx.Observable;
import rx.Subscriber;

public final class WeekSelectionAction implements Observable.OnSubscribe {

    public final BookablesDurationPicker picker;

    public WeekSelectionAction(BookablesDurationPicker picker) {
        this.picker = picker;
    }

    @Override
    public final void call(Object o) {
        BookablesDurationPicker picker = this.picker;
        Subscriber subscriber = (Subscriber) o;
        picker.getWeeksPicker().setOnValueChangedListener(new WeekPickerListener(subscriber));
    }
}
