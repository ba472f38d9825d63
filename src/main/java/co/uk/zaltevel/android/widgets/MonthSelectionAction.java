package co.uk.zaltevel.android.widgets;

import r.l_2;

/**
 * Registers a DayPickerListener on the hours picker for the given subscriber.
 */
public final class MonthSelectionAction implements r.f.a {

    public final BookablesDurationPicker picker;

    public MonthSelectionAction(BookablesDurationPicker picker) {
        this.picker = picker;
    }

    @Override
    public final void call(Object o) {
        BookablesDurationPicker picker = this.picker;
        l_2 subscriber = (l_2) o;
        int i = BookablesDurationPicker.INITIAL_VALUE;
        // This replaces any listener already set on that picker.
        picker.getHoursPicker().setOnValueChangedListener(new DayPickerListener(subscriber));
    }
}
