/*
 * Opens the barcode dialog screen for an expired parking session, using the session and barcode
 * pair emitted by the expired sessions list.
 */
package co.uk.zaltevel.android.fragments;

import android.content.Context;

import androidx.fragment.app.Fragment;

import co.uk.zaltevel.android.dialogs.ActivityDialogBarcode;

import kotlin.Pair;

import app.account.model.Barcode;
import app.account.model.ParkingSession2;
import rx.functions.Action1;

public final class ExpiredBarcodeAction implements Action1 {

    public final ExpiredSessionFragment fragment;

    public ExpiredBarcodeAction(ExpiredSessionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void call(Object obj) {
        Fragment fragment = this.fragment;
        // The emitted object must be a Pair whose first holds the session and second holds the barcode,
        // or the casts fail.
        Pair pair = (Pair) obj;
        ParkingSession2 parkingSession = (ParkingSession2) pair.getFirst();
        Barcode barcode = (Barcode) pair.getSecond();
        // Starts the screen only while the fragment is attached and its activity is not finishing.
        // getActivity is checked first, so requireActivity cannot throw here.
        if (fragment.getActivity() != null && !fragment.requireActivity().isFinishing()) {
            ActivityDialogBarcode.Companion companion = ActivityDialogBarcode.Companion;
            Context context = fragment.requireContext();
            // The intent carries both the session and its barcode.
            fragment.startActivity(companion.getIntentForBarcode(context, parkingSession, barcode));
        }
    }
}
