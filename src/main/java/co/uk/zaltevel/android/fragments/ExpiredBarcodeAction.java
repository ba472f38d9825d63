package co.uk.zaltevel.android.fragments;

import android.content.Context;

import androidx.fragment.app.Fragment;

import co.uk.zaltevel.android.dialogs.ActivityDialogBarcode;

import kotlin.i_2;

import app.account.model.Barcode;
import app.account.model.ParkingSession2;

public final class ExpiredBarcodeAction implements r.o.b {

    public final ExpiredSessionFragment fragment;

    public ExpiredBarcodeAction(ExpiredSessionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void call(Object obj) {
        Fragment fragment = this.fragment;
        // The emitted object must be an i_2 whose a() holds the session and d() holds the barcode,
        // or the casts fail.
        i_2 pair = (i_2) obj;
        ParkingSession2 parkingSession2 = (ParkingSession2) pair.a();
        Barcode barcode = (Barcode) pair.d();
        // Skips the call when detached or finishing, since requireActivity and requireContext
        // throw while detached.
        if (fragment.getActivity() != null && !fragment.requireActivity().isFinishing()) {
            ActivityDialogBarcode.Companion companion = ActivityDialogBarcode.COMPANION;
            Context requireContext = fragment.requireContext();
            fragment.startActivity(companion.getIntentForBarcode(requireContext, parkingSession2, barcode));
        }
    }
}
