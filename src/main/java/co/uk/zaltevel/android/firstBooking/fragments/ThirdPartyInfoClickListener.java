/*
 * On click, shows an information dialog about third parties. The dialog is built from string
 * resources with a single dismiss button and uses the fragment's host activity as its context.
 */
package co.uk.zaltevel.android.firstBooking.fragments;

import android.app.Activity;
import android.view.View;

import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.dialogs.PopupDialog;

import kotlin.jvm.internal.Intrinsics;

public final class ThirdPartyInfoClickListener implements View.OnClickListener {
    public final FirstBookingCheckDetailsFragment checkDetailsFragment;

    public ThirdPartyInfoClickListener(FirstBookingCheckDetailsFragment checkDetailsFragment) {
        this.checkDetailsFragment = checkDetailsFragment;
    }

    @Override
    public final void onClick(View view) {
        FirstBookingCheckDetailsFragment fragment = this.checkDetailsFragment;
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        Activity activity = fragment.getActivity();
        // Nothing is shown when the fragment has no activity or its activity is finishing, so no
        // dialog is opened on a window that is going away.
        if (activity != null && !activity.isFinishing()) {
            PopupDialog.PopupDialogBuilder popupDialogBuilder = new PopupDialog.PopupDialogBuilder(activity);
            String title = fragment.getString(R.string.third_party);
            popupDialogBuilder.title = title;
            popupDialogBuilder.setMessage(R.string.third_party_info_dialog_message);
            // The dismiss button has no listener.
            popupDialogBuilder.setPositiveButton(R.string.dismiss, null);
            popupDialogBuilder.show();
        }
    }
}
