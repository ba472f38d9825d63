/*
 * Click handler that tells the connector filter dialog the "all" option was chosen, passing null
 * as the second argument to onConnectorSelected.
 */
package co.uk.zaltevel.android.dialogs;

import android.view.View;

public final class AllFilterClickListener implements View.OnClickListener {
    public final EvConnectorFilterDialog dialog;

    public AllFilterClickListener(EvConnectorFilterDialog evConnectorFilterDialog) {
        this.dialog = evConnectorFilterDialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.onConnectorSelected("all", null);
    }
}
