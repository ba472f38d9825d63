/*
 * Opens the stop parking screen, using a pair of a session and its access point emitted by the
 * active sessions list.
 */
package co.uk.zaltevel.android.fragments;

import android.util.Pair;

import androidx.fragment.app.Fragment;

import co.uk.zaltevel.android.StopParkingActivity;

import java.util.Objects;

import app.model.AccessPoint;
import app.account.model.ParkingSession2;
import rx.functions.Action1;

public final class StopParkingAction implements Action1 {

    public final ActiveSessionsFragment fragment;

    public StopParkingAction(ActiveSessionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void call(Object obj) {
        Fragment fragment = this.fragment;
        // This is android.util.Pair, read through its public first and second fields. The first
        // field must hold the session and the second the access point, or the casts fail.
        Pair pair = (Pair) obj;
        Objects.requireNonNull(fragment);
        ParkingSession2 parkingSession = (ParkingSession2) pair.first;
        AccessPoint accessPoint = (AccessPoint) pair.second;
        // The intent is built from the fragment's activity.
        fragment.startActivity(StopParkingActivity.createIntent(fragment.getActivity(), parkingSession, accessPoint));
    }
}
