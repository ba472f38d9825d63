/*
 * Opens the session details screen for a session emitted from the expired sessions list.
 */
package co.uk.zaltevel.android.fragments;

import android.content.Context;

import androidx.fragment.app.Fragment;

import co.uk.zaltevel.android.SessionDetailsActivity;

import app.account.model.ParkingSession2;
import rx.functions.Action1;

public final class ExpiredSessionDetailsAction implements Action1 {

    public final ExpiredSessionFragment fragment;

    public ExpiredSessionDetailsAction(ExpiredSessionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void call(Object obj) {
        Fragment fragment = this.fragment;
        ParkingSession2 parkingSession = (ParkingSession2) obj;
        // Nothing starts while the fragment is detached or its activity is finishing. The null
        // check runs first, so requireActivity cannot throw.
        if (fragment.getActivity() != null && !fragment.requireActivity().isFinishing()) {
            SessionDetailsActivity.Companion companion = SessionDetailsActivity.Companion;
            Context context = fragment.requireContext();
            // The intent is built from the fragment's context and the tapped session.
            fragment.startActivity(companion.createIntent(context, parkingSession));
        }
    }
}
