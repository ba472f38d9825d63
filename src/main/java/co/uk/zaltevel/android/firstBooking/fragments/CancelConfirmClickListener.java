/*
 * Shows a confirmation dialog when the cancel view on the first-booking check-details screen is
 * clicked. The click handler reads the title, message and button texts from string resources. It
 * wires a close button with no listener and a positive button that hands off to
 * CheckDetailsMainActivityClickListener for the same fragment. It then colours the positive text
 * and shows the dialog.
 */
package co.uk.zaltevel.android.firstBooking.fragments;

import androidx.core.content.ContextCompat;
import android.content.Context;
import android.view.View;

import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.dialogs.PopupDialog;

import kotlin.jvm.internal.Intrinsics;

public final class CancelConfirmClickListener implements View.OnClickListener {
    public final FirstBookingCheckDetailsFragment checkDetailsFragment;

    public CancelConfirmClickListener(FirstBookingCheckDetailsFragment checkDetailsFragment) {
        this.checkDetailsFragment = checkDetailsFragment;
    }

    @Override
    public final void onClick(View view) {
        FirstBookingCheckDetailsFragment fragment = this.checkDetailsFragment;
        // Throws NullPointerException if the listener was built with a null fragment, before any
        // context is requested.
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        Context requireContext = fragment.requireContext();
        PopupDialog.PopupDialogBuilder popupDialogBuilder = new PopupDialog.PopupDialogBuilder(requireContext);
        String string = fragment.getString(R.string.first_time_user_session_options_confirm_cancel_title);
        popupDialogBuilder.title = string;
        string = fragment.getString(R.string.first_time_user_session_options_confirm_cancel_message);
        popupDialogBuilder.message = string;
        // A null listener means the close button adds no action of its own beyond whatever
        // PopupDialog does by default.
        popupDialogBuilder.setNegativeButton(R.string.close, null);
        string = fragment.getString(R.string.first_time_user_session_options_cancel_confirmed);
        CheckDetailsMainActivityClickListener checkDetailsMainActivityClickListener = new CheckDetailsMainActivityClickListener(fragment);
        popupDialogBuilder.positiveText = string;
        popupDialogBuilder.positiveListener = checkDetailsMainActivityClickListener;
        PopupDialog create = popupDialogBuilder.create();
        // The colour is set on the created dialog, not on the builder, so create() must run first;
        // the colour comes from the warning colour resource.
        create.setPositiveTextColor(ContextCompat.getColor(fragment.requireContext(), R.color.warning));
        create.show();
    }
}
