/*
 * Opens the VAT receipt screen for a session from the scheduled sessions list, and passes "Future
 * Session List" as the source label.
 */
package co.uk.zaltevel.android.fragments;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import co.uk.zaltevel.android.VatReceiptActivity;

import app.account.model.ParkingSession2;
import rx.functions.Action1;

public final class FutureVatReceiptAction implements Action1 {

    public final ScheduledSessionsFragment fragment;

    public FutureVatReceiptAction(ScheduledSessionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void call(Object obj) {
        Fragment fragment = this.fragment;
        ParkingSession2 parkingSession = (ParkingSession2) obj;
        // Skipped when the fragment has no activity or its activity is finishing.
        if (fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
            // The activity is read again after the check and used to build the intent.
            FragmentActivity activity = fragment.getActivity();
            fragment.startActivity(VatReceiptActivity.Companion.createIntent(activity, parkingSession, "Future Session List"));
        }
    }
}
