package co.uk.zaltevel.android.fragments;

import android.content.Context;

import androidx.fragment.app.Fragment;

import co.uk.zaltevel.android.SessionDetailsActivity;

import app.account.model.ParkingSession2;
import rx.functions.Action1;

public final class SessionDetailsAction implements Action1 {

    public final ActiveSessionsFragment fragment;

    public SessionDetailsAction(ActiveSessionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void call(Object obj) {
        Fragment fragment = this.fragment;
        ParkingSession2 parkingSession = (ParkingSession2) obj;
        Context context = fragment.getContext();
        fragment.startActivity(SessionDetailsActivity.Companion.createIntent(context, parkingSession));
    }
}
