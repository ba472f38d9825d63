/*
 * Dialog button handler on the load-tariffs screen that closes the whole hosting activity rather
 * than only navigating back.
 */
package co.uk.zaltevel.android.firstBooking.fragments;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.fragment.app.Fragment;

import kotlin.jvm.internal.Intrinsics;

public final class FinishActivityClickListener implements DialogInterface.OnClickListener {
    public final FirstBookingLoadTariffsFragment fragment;

    public FinishActivityClickListener(FirstBookingLoadTariffsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Fragment fragment = this.fragment;
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        Activity activity = fragment.getActivity();
        // getActivity returns null once the fragment is detached, so a late click does nothing
        // instead of crashing.
        if (activity != null) {
            activity.finish();
        }
    }
}
