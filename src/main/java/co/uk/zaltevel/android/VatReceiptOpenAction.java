/*
 * Rx callback that opens the receipt screen for a chosen parking session, passing the label
 * "Receipts List". A null session throws NullPointerException before any screen starts.
 */
package co.uk.zaltevel.android;

import android.app.Activity;

import app.account.model.ParkingSession2;

import java.util.Objects;

import rx.functions.Action1;

public final class VatReceiptOpenAction implements Action1<ParkingSession2> {
    public final VatReceiptListActivity activity;

    public VatReceiptOpenAction(VatReceiptListActivity vatReceiptListActivity) {
        this.activity = vatReceiptListActivity;
    }

    @Override
    public final void call(ParkingSession2 parkingSession2) {
        Activity activity = this.activity;
        VatReceiptActivity.Companion companion = VatReceiptActivity.Companion;
        Objects.requireNonNull(parkingSession2);
        activity.startActivity(companion.createIntent(activity, parkingSession2, "Receipts List"));
    }
}
