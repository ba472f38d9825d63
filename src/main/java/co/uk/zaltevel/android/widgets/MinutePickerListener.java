/*
 * Passes each new NumberPicker value to an Rx Subscriber through onNext; it ignores the old value
 * and never signals completion or an error.
 */
package co.uk.zaltevel.android.widgets;

import com.shawnlin.numberpicker.NumberPicker;

import rx.Subscriber;

public final class MinutePickerListener implements NumberPicker.OnValueChangeListener {
    public final Subscriber target;

    public MinutePickerListener(Subscriber target) {
        this.target = target;
    }

    @Override
    public final void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        this.target.onNext(newVal);
    }
}
