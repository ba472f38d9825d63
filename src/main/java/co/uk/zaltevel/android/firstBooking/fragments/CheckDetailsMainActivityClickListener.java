/*
 * Dialog button handler that leaves the check-details screen by starting MainActivity from the
 * fragment's context.
 */
package co.uk.zaltevel.android.firstBooking.fragments;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import co.uk.zaltevel.android.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class CheckDetailsMainActivityClickListener implements DialogInterface.OnClickListener {
    public final FirstBookingCheckDetailsFragment fragment;

    public CheckDetailsMainActivityClickListener(FirstBookingCheckDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Fragment fragment = this.fragment;
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        // requireContext throws IllegalStateException if the fragment is no longer attached when
        // the click arrives.
        Intent intent = new Intent(fragment.requireContext(), MainActivity.class);
        // With CLEAR_TOP, any activities above an existing MainActivity in the task are finished
        // instead of a new copy being stacked on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        fragment.startActivity(intent);
    }
}
