package co.uk.zaltevel.android.widgets;

import r.l_2;

/**
 * Registers a MinutePickerListener on the minutes picker for the given subscriber.
 */
public final class HourSelectionAction implements r.f.a {

    public final BookablesDurationPicker picker;

    public HourSelectionAction(BookablesDurationPicker picker) {
        this.picker = picker;
    }

    @Override
    public final void call(Object o) {
        BookablesDurationPicker picker = this.picker;
        l_2 subscriber = (l_2) o;
        int i = BookablesDurationPicker.INITIAL_VALUE;
        // This replaces any listener already set on that picker.
        picker.getMinutesPicker().setOnValueChangedListener(new MinutePickerListener(subscriber));
    }
}
