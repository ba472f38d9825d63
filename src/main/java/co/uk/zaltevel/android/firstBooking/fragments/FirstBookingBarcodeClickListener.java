/*
 * Click handler on the finish screen that opens the barcode activity for a parking session. The
 * fragment, session and barcode are captured at construction. On each click,
 * ActivityDialogBarcode's companion builds an intent from the context, session and barcode, and
 * the fragment starts it.
 */
package co.uk.zaltevel.android.firstBooking.fragments;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.account.model.Barcode;
import app.account.model.ParkingSession2;

import co.uk.zaltevel.android.dialogs.ActivityDialogBarcode;

import kotlin.jvm.internal.Intrinsics;

public final class FirstBookingBarcodeClickListener implements View.OnClickListener {
    public final Barcode source;
    public final ParkingSession2 parkingSession;
    public final FirstBookingFinishFragment fragment;

    public FirstBookingBarcodeClickListener(FirstBookingFinishFragment fragment, ParkingSession2 parkingSession, Barcode source) {
        this.fragment = fragment;
        this.parkingSession = parkingSession;
        this.source = source;
    }

    @Override
    public final void onClick(View v) {
        Fragment fragment = this.fragment;
        ParkingSession2 parkingSession = this.parkingSession;
        Barcode source = this.source;
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        ActivityDialogBarcode.Companion companion = ActivityDialogBarcode.Companion;
        // requireContext throws IllegalStateException if the fragment is not attached at click
        // time.
        Context requireContext = fragment.requireContext();
        Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext()");
        // A null parkingSession throws a NullPointerException here, before any intent is built;
        // source gets no such check and is passed as it is.
        Intrinsics.checkNotNullExpressionValue(parkingSession, "parkingSession");
        fragment.startActivity(companion.getIntentForBarcode(requireContext, parkingSession, source));
    }
}
