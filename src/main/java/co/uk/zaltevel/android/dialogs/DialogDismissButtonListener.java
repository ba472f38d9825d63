/*
 * Click handler that dismisses the address type dialog it holds, calling its dismiss method
 * directly whenever a bound view is clicked.
 */
package co.uk.zaltevel.android.dialogs;

import android.view.View;

public final class DialogDismissButtonListener implements View.OnClickListener {
    public final AddressTypeDialog sheet;

    public DialogDismissButtonListener(AddressTypeDialog addressTypeDialog) {
        this.sheet = addressTypeDialog;
    }

    @Override
    public final void onClick(View view) {
        this.sheet.dismiss();
    }
}
