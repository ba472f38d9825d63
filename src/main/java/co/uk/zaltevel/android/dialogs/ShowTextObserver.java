/*
 * LiveData observer for a labelled value field: each emission replaces the value text and reveals
 * both the label and the value. Unlike BarcodeResultObserver, it also shows empty strings and
 * never hides anything.
 */
package co.uk.zaltevel.android.dialogs;

import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Observer;

/**
 * Puts the emitted String into valueView and shows both views.
 */
public final class ShowTextObserver implements Observer {
    public final TextView valueView;
    public final TextView labelView;

    public ShowTextObserver(TextView valueView, TextView labelView) {
        this.valueView = valueView;
        this.labelView = labelView;
    }

    @Override
    public final void onChanged(Object obj) {
        TextView valueView = this.valueView;
        // The cast requires the observed data to hold Strings; even an empty value still makes
        // both views visible.
        String value = (String) obj;
        valueView.setText(value);
        this.labelView.setVisibility(View.VISIBLE);
        valueView.setVisibility(View.VISIBLE);
    }
}
