/*
 * Clickable text span that opens the prices bottom sheet for the zone currently in the host
 * fragment's view model.
 */
package co.uk.zaltevel.android.newbooking;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import co.uk.zaltevel.android.fragments.PricesBottomSheetFragment;

class PricesLinkSpan extends ClickableSpan {
    final SmsSettingsFragment host;

    PricesLinkSpan(SmsSettingsFragment currentFragment) {
        this.host = currentFragment;
    }

    @Override
    public void onClick(View widget) {
        Bundle extras = new Bundle();
        // The zone value is passed under the key "zone". It must be Parcelable or null, or the
        // cast throws a ClassCastException.
        extras.putParcelable("zone", (Parcelable) this.host.viewModel.getZone().getValue());
        // An open sheet is dismissed before a new one replaces it in the host field, so repeated
        // taps leave only one sheet held there.
        if (this.host.pricesBottomSheet != null) {
            this.host.pricesBottomSheet.dismiss();
        }
        this.host.pricesBottomSheet = new PricesBottomSheetFragment();
        this.host.pricesBottomSheet.setArguments(extras);
        // The sheet is added through the child fragment manager, tagged with its class name.
        // commit schedules the transaction rather than running it at once.
        FragmentTransaction transaction = this.host.getChildFragmentManager().beginTransaction();
        transaction.add(this.host.pricesBottomSheet, PricesBottomSheetFragment.class.getSimpleName());
        transaction.commit();
    }
}
