/*
 * Click handler that closes the login dialog given at construction by calling its dismiss method.
 */
package co.uk.zaltevel.android.dialogs;

import android.view.View;

public final class DismissClickListener2 implements View.OnClickListener {
    public final LoginDialog dialog;

    public DismissClickListener2(LoginDialog loginDialog) {
        this.dialog = loginDialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
    }
}
