/*
 * On click, opens an information dialog about the diesel surcharge for one parking session. The
 * fragment supplies the context, and the message comes from the session's payment summary. The
 * message is read at click time, not when the listener is built.
 */
package co.uk.zaltevel.android.firstBooking.fragments;

import android.view.View;

import androidx.fragment.app.Fragment;

import app.account.model.ParkingSession2;
import app.account.model.PaymentSummary;

import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.dialogs.PopupDialog;

import kotlin.jvm.internal.Intrinsics;

public final class DieselSurchargeClickListener implements View.OnClickListener {
    public final FirstBookingCheckDetailsFragment fragment;
    public final ParkingSession2 session;

    public DieselSurchargeClickListener(FirstBookingCheckDetailsFragment firstBookingCheckDetailsFragment, ParkingSession2 session) {
        this.fragment = firstBookingCheckDetailsFragment;
        this.session = session;
    }

    @Override
    public final void onClick(View view) {
        Fragment fragment = this.fragment;
        ParkingSession2 session = this.session;
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        PopupDialog.PopupDialogBuilder popupDialogBuilder = new PopupDialog.PopupDialogBuilder(fragment.requireContext());
        popupDialogBuilder.setTitle(R.string.diesel_surcharge);
        PaymentSummary costs = session.getCosts();
        // A session without costs gives a null message, and the dialog is still shown with its
        // title and the dismiss button.
        String fuelSurchargeMessage = costs == null ? null : costs.getFuelSurchargeMessage();
        popupDialogBuilder.message = fuelSurchargeMessage;
        // The dismiss button has no listener attached.
        popupDialogBuilder.setPositiveButton(R.string.dismiss, null);
        popupDialogBuilder.show();
    }
}
