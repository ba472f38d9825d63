/*
 * On click, shows a popup that explains the no-CVV option. Its title, message and dismiss label
 * are read from string resources on each click, and no action is attached to the dismiss button.
 */
package co.uk.zaltevel.android.booking;

import android.view.View;

import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.dialogs.PopupDialog;

public final class NoCvvClickListener implements View.OnClickListener {
    public final BookingConfirmActivity activity;

    public NoCvvClickListener(BookingConfirmActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        PopupDialog.PopupDialogBuilder builder = new PopupDialog.PopupDialogBuilder(activity);
        builder.title = activity.getString(R.string.booking_confirm_no_cvv_message);
        builder.message = activity.getString(R.string.booking_confirm_no_cvv_message_msg);
        builder.positiveText = activity.getString(R.string.dismiss);
        builder.positiveListener = null;
        builder.show();
    }
}
