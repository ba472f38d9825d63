/*
 * Click handler that closes the county bottom dialog passed in at construction by calling dismiss
 * on it directly.
 */
package co.uk.zaltevel.android.dialogs;

import android.view.View;

public final class SheetCancelListener implements View.OnClickListener {
    public final AddressCountyBottomDialog sheet;

    public SheetCancelListener(AddressCountyBottomDialog addressCountyBottomDialog) {
        this.sheet = addressCountyBottomDialog;
    }

    @Override
    public final void onClick(View view) {
        this.sheet.dismiss();
    }
}
