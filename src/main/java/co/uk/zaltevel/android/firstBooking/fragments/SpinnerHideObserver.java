/*
 * LiveData observer that stops the captured loader's loading state on every change, whatever the
 * value, including null.
 */
package co.uk.zaltevel.android.firstBooking.fragments;

import androidx.lifecycle.Observer;

import co.uk.zaltevel.android.widgets.TextViewLoader;

import kotlin.jvm.internal.Intrinsics;

public final class SpinnerHideObserver implements Observer {
    public final TextViewLoader spinner;

    public SpinnerHideObserver(TextViewLoader textViewLoader) {
        this.spinner = textViewLoader;
    }

    @Override
    public final void onChanged(Object x) {
        TextViewLoader textViewLoader = this.spinner;
        // The loader is the only state, so the same instance is stopped on each emission.
        Intrinsics.checkNotNullParameter(textViewLoader, "$nextButtonProgressSpinner");
        textViewLoader.stopLoading();
    }
}
