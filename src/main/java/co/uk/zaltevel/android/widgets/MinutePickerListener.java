package co.uk.zaltevel.android.widgets;

import com.shawnlin.numberpicker.NumberPicker;

import r.g_2;
import r.l_2;

/**
 * Hands each new picker value to the target it was built with.
 */
public final class MinutePickerListener implements NumberPicker.OnValueChangeListener {
    public final l_2 target;

    public MinutePickerListener(l_2 target) {
        this.target = target;
    }

    @Override
    public final void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        g_2 target = this.target;
        int i = BookablesDurationPicker.INITIAL_VALUE;
        // Only newVal is used. The picker and oldVal are ignored.
        target.g(newVal);
    }
}
