/*
 * On a click, asks the user to confirm autopay deactivation in a popup dialog. The cancel button
 * gets no listener. The positive button passes the dialog and the button index to
 * AutoPayActivity.onDeactivateConfirmed. The positive button's text is tinted with the warning
 * colour after the dialog is created.
 */
package co.uk.zaltevel.android.autopay;

import android.view.View;

import androidx.core.content.ContextCompat;

import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.dialogs.PopupDialog;

public final class DeactivateClickListener implements View.OnClickListener {

    public final AutoPayActivity activity;


    public DeactivateClickListener(AutoPayActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        final PopupDialog.PopupDialogBuilder builder = new PopupDialog.PopupDialogBuilder(this.activity);
        builder.setTitle(R.string.autopay_deactivate_title);
        builder.setMessage(R.string.autopay_deactivate_message);
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.autopay_deactivate,
                (dialogInterface, which) -> AutoPayActivity.onDeactivateConfirmed(activity, dialogInterface, which));
        final PopupDialog dialog = builder.create();
        dialog.setPositiveTextColor(ContextCompat.getColor(this.activity, R.color.warning));
        dialog.show();
    }
}
