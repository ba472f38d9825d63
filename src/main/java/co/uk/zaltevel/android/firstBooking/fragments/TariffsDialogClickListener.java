/*
 * Dialog button handler on the load-tariffs screen that sets the view model's dialog-dismissed
 * flag to TRUE, whichever button was pressed.
 */
package co.uk.zaltevel.android.firstBooking.fragments;

import android.content.DialogInterface;

import kotlin.jvm.internal.Intrinsics;

public final class TariffsDialogClickListener implements DialogInterface.OnClickListener {
    public final FirstBookingLoadTariffsFragment fragment;

    public TariffsDialogClickListener(FirstBookingLoadTariffsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        FirstBookingLoadTariffsFragment fragment = this.fragment;
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        // TariffsDismissNavigator writes the same value on dismissal, so observers may receive
        // TRUE twice.
        fragment.getViewModel().getDialogDismissed().setValue(Boolean.TRUE);
    }
}
