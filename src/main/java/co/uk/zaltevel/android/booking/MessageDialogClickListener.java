/*
 * On click, shows a popup with the title and message fixed at construction and a single dismiss
 * button that has no listener of its own.
 */
package co.uk.zaltevel.android.booking;

import android.view.View;

import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.dialogs.PopupDialog;

public final class MessageDialogClickListener implements View.OnClickListener {
    public final BookingConfirmActivity activity;
    public final String title;
    public final String message;

    public MessageDialogClickListener(BookingConfirmActivity activity, String title, String message) {
        this.activity = activity;
        this.title = title;
        this.message = message;
    }

    @Override
    public final void onClick(View view) {
        // Skips the popup while the activity is finishing, so no dialog is opened over a screen
        // that is closing.
        if (!activity.isFinishing()) {
            PopupDialog.PopupDialogBuilder builder = new PopupDialog.PopupDialogBuilder(activity);
            builder.title = title;
            builder.message = message;
            builder.setPositiveButton(R.string.dismiss, null);
            builder.show();
        }
    }
}
