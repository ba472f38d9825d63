/*
 * An Rx action that takes a parking session and starts ZoneLoadingActivity with its extend-session
 * intent, using the active-sessions fragment as both context and launcher.
 */
package co.uk.zaltevel.android.fragments;

import app.account.model.ParkingSession2;

import co.uk.zaltevel.android.ZoneLoadingActivity;
import rx.functions.Action1;

public final class ExtendSessionAction implements Action1 {
    public final ActiveSessionsFragment fragment;

    public ExtendSessionAction(ActiveSessionsFragment activeSessionsFragment) {
        this.fragment = activeSessionsFragment;
    }

    @Override
    public final void call(Object obj) {
        ActiveSessionsFragment activeSessionsFragment = this.fragment;
        // The raw Action1 accepts any object, so a value that is not a ParkingSession2 fails here
        // with ClassCastException.
        ParkingSession2 parkingSession = (ParkingSession2) obj;
        activeSessionsFragment.startActivity(ZoneLoadingActivity.createIntentToExtendSession(activeSessionsFragment.requireContext(), parkingSession));
    }
}
