/*
 * Click handler on the check-details screen that shows a bottom sheet with the preauthorisation
 * title and message, both read from string resources.
 */
package co.uk.zaltevel.android.firstBooking.fragments;

import android.view.View;

import androidx.fragment.app.Fragment;

import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.dialogs.TitledMessageBottomSheet;

import kotlin.jvm.internal.Intrinsics;

public final class PreauthDialogClickListener implements View.OnClickListener {
    public final FirstBookingCheckDetailsFragment fragment;

    public PreauthDialogClickListener(FirstBookingCheckDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        Fragment fragment = this.fragment;
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        String title = fragment.getString(R.string.preauth_dialog_title);
        Intrinsics.checkNotNullExpressionValue(title, "getString(R.string.preauth_dialog_title)");
        String message = fragment.getString(R.string.preauth_dialog_message);
        Intrinsics.checkNotNullExpressionValue(message, "getString(R.string.preauth_dialog_message)");
        // showNow commits the transaction at once, so the sheet is added before onClick returns;
        // it throws IllegalStateException if the host's state was already saved. The tag is the
        // sheet class's simple name.
        new TitledMessageBottomSheet(title, message).showNow(fragment.getChildFragmentManager(), TitledMessageBottomSheet.class.getSimpleName());
    }
}
