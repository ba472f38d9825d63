/*
 * Opens the zone loading screen in extend mode for a session emitted from the scheduled sessions
 * list.
 */
package co.uk.zaltevel.android.fragments;

import androidx.fragment.app.Fragment;

import co.uk.zaltevel.android.ZoneLoadingActivity;

import app.account.model.ParkingSession2;
import rx.functions.Action1;

public final class ExtendSessionAction2 implements Action1 {

    public final ScheduledSessionsFragment fragment;

    public ExtendSessionAction2(ScheduledSessionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void call(Object obj) {
        Fragment fragment = this.fragment;
        ParkingSession2 parkingSession = (ParkingSession2) obj;
        // The intent is built from the fragment's context and the tapped session, and is started
        // from the fragment.
        fragment.startActivity(ZoneLoadingActivity.createIntentToExtendSession(fragment.getContext(), parkingSession));
    }
}
