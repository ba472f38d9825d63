package co.uk.zaltevel.android.dialogs;

import android.view.View;

/**
 * A click listener that dismisses the given dialog
 */
public final class DismissClickListener implements View.OnClickListener {

    public final PopupDialog dialog;

    public DismissClickListener(PopupDialog dialog) {

        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // Dismisses the dialog given at construction, whichever view was clicked.
        dialog.dismiss();
    }
}
