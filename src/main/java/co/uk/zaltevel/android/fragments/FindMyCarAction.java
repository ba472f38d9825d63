/*
 * An Rx action that opens FindMyCarActivity for the session it receives, building the intent from
 * the active-sessions fragment's context.
 */
package co.uk.zaltevel.android.fragments;

import android.content.Context;

import app.account.model.ParkingSession2;

import co.uk.zaltevel.android.findmycar.FindMyCarActivity;
import rx.functions.Action1;

public final class FindMyCarAction implements Action1 {
    public final ActiveSessionsFragment fragment;

    public FindMyCarAction(ActiveSessionsFragment activeSessionsFragment) {
        this.fragment = activeSessionsFragment;
    }

    @Override
    public final void call(Object obj) {
        ActiveSessionsFragment activeSessionsFragment = this.fragment;
        // This is an unchecked cast, so a value that is not a session throws ClassCastException
        // before any activity starts.
        ParkingSession2 parkingSession = (ParkingSession2) obj;
        // requireContext throws IllegalStateException if the fragment is not attached when the
        // session arrives.
        Context context = activeSessionsFragment.requireContext();
        activeSessionsFragment.startActivity(FindMyCarActivity.Companion.createIntent(context, parkingSession));
    }
}
