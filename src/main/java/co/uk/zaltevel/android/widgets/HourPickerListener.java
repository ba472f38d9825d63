package co.uk.zaltevel.android.widgets;

import com.shawnlin.numberpicker.NumberPicker;

import r.g_2;
import r.l_2;

/**
 * Hands each new picker value to the target it was built with.
 */
public final class HourPickerListener implements NumberPicker.OnValueChangeListener {

    public final l_2 pickerValue;

    public HourPickerListener(l_2 pickerValue) {
        this.pickerValue = pickerValue;
    }

    @Override
    public final void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        g_2 target = this.pickerValue;
        int i = BookablesDurationPicker.INITIAL_VALUE;
        // Only newVal is used. The picker and oldVal are ignored.
        target.g(newVal);
    }
}
