/*
 * Click handler that closes the user addresses bottom dialog it holds by calling dismiss on it
 * whenever a bound view is clicked.
 */
package co.uk.zaltevel.android.dialogs;

import android.view.View;

public final class SheetDismissListener implements View.OnClickListener {
    public final UserAddressesBottomDialog sheet;

    public SheetDismissListener(UserAddressesBottomDialog userAddressesBottomDialog) {
        this.sheet = userAddressesBottomDialog;
    }

    @Override
    public final void onClick(View view) {
        this.sheet.dismiss();
    }
}
