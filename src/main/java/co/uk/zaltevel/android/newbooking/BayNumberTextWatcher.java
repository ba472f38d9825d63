/*
 * Turns bay number edits into values for the Observable that BayNumberFragment builds. Each
 * finished edit emits a value, so the debounce downstream always sees the latest text.
 */
package co.uk.zaltevel.android.newbooking;

import android.text.Editable;
import android.text.TextWatcher;

import rx.Observer;

class BayNumberTextWatcher implements TextWatcher {
    final Observer emitter;
    final BayNumberFragment fragment;

    BayNumberTextWatcher(BayNumberFragment currentFragment, Observer currentEmitter) {
        this.fragment = currentFragment;
        this.emitter = currentEmitter;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable s) {
        String bayNumber = s.toString();
        // A valid entry clears the layout error and emits the parsed number. Anything else emits
        // null, so a later invalid edit replaces an earlier valid one. For example, typing 12 then
        // 12a within the debounce window delivers null.
        if (this.fragment.tracker.isValid(bayNumber)) {
            this.fragment.bayNumberLayout.setError((CharSequence) null);
            this.emitter.onNext(Integer.valueOf(Integer.parseInt(bayNumber)));
            return;
        }
        this.emitter.onNext((Object) null);
    }
}
