/*
 * A shared action with no state that accepts an Integer emission and does nothing with it.
 */
package co.uk.zaltevel.android.fragments;

import rx.functions.Action1;

public final class IgnoreIntegerObserver implements Action1 {

    /**
     * Single shared instance. A non-Integer emission still makes the cast in call throw
     * ClassCastException.
     */
    public static final IgnoreIntegerObserver INSTANCE = new IgnoreIntegerObserver();

    private IgnoreIntegerObserver() {
    }

    @Override
    public final void call(Object obj) {
        // The emitted value is ignored
        Integer value = (Integer) obj;
    }
}
