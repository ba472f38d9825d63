/*
 * Opens the VAT receipt screen for an expired parking session, and passes "Expired Session List"
 * to the intent as the source label.
 */
package co.uk.zaltevel.android.fragments;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import co.uk.zaltevel.android.VatReceiptActivity;

import app.account.model.ParkingSession2;
import rx.functions.Action1;

public final class ExpiredVatReceiptAction implements Action1 {

    public final ExpiredSessionFragment fragment;

    public ExpiredVatReceiptAction(ExpiredSessionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void call(Object obj) {
        Fragment fragment = this.fragment;
        ParkingSession2 parkingSession = (ParkingSession2) obj;
        // Needs an attached fragment whose activity is not finishing. getActivity is null-checked
        // before requireActivity, so that call cannot throw.
        if (fragment.getActivity() != null && !fragment.requireActivity().isFinishing()) {
            VatReceiptActivity.Companion companion = VatReceiptActivity.Companion;
            // The intent is built from the activity itself, not from a plain context.
            FragmentActivity activity = fragment.requireActivity();
            fragment.startActivity(companion.createIntent(activity, parkingSession, "Expired Session List"));
        }
    }
}
