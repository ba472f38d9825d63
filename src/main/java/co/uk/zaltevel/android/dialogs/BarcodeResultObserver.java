/*
 * Observer that fills the barcode dialog from an emitted String. An empty string changes nothing.
 * A non-empty one is worked into the title and description in the parking case, or otherwise shown
 * in the value view together with its label.
 */
package co.uk.zaltevel.android.dialogs;

import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import co.uk.zaltevel.android.R;

public final class BarcodeResultObserver implements Observer {
    /**
     * Set at construction; it picks which of the two layouts a non-empty value produces.
     */
    public final boolean isParking;
    public final ActivityDialogBarcode activity;
    public final TextView descriptionView;
    public final TextView valueView;
    public final TextView labelView;

    public BarcodeResultObserver(boolean isParking, ActivityDialogBarcode activityDialogBarcode, TextView descriptionView, TextView valueView, TextView labelView) {
        this.isParking = isParking;
        this.activity = activityDialogBarcode;
        this.descriptionView = descriptionView;
        this.valueView = valueView;
        this.labelView = labelView;
    }

    @Override
    public final void onChanged(Object obj) {
        ActivityDialogBarcode activityDialogBarcode = this.activity;
        TextView valueView = this.valueView;
        TextView labelView = this.labelView;
        // The emitted object is cast straight to String, so the observed data must carry Strings.
        String value = (String) obj;
        // Empty values are skipped, leaving the views as they were before.
        if (value.length() > 0) {
            // In the parking case the value goes into the title and the description, and the value
            // and label views are hidden.
            if (this.isParking) {
                activityDialogBarcode.setTitle(activityDialogBarcode.getString(R.string.barcode_dialog_parking_barcode_title, new Object[]{value}));
                this.descriptionView.setText(activityDialogBarcode.getString(R.string.barcode_dialog_parking_barcode_desc, new Object[]{value}));
                valueView.setVisibility(View.GONE);
                labelView.setVisibility(View.GONE);
                return;
            }
            // Only the value view gets the text here; the title and description are left
            // untouched.
            valueView.setText(value);
            valueView.setVisibility(View.VISIBLE);
            labelView.setVisibility(View.VISIBLE);
        }
    }
}
