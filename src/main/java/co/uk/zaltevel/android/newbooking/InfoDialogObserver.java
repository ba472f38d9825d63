/*
 * LiveData observer that shows each emitted message in a dialog on the booking tariff activity,
 * titled with the localized "info" string.
 */
package co.uk.zaltevel.android.newbooking;

import androidx.lifecycle.Observer;

import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.utils.UiUtils;

public final class InfoDialogObserver implements Observer {

    public final NewBookingTariffActivity activity;

    @Override
    public final void onChanged(Object obj) {
        // The emitted value is cast to String, so anything that is not a String throws a
        // ClassCastException.
        UiUtils.showDialog(this.activity, this.activity.getString(R.string.info), (String) obj, true);
    }

    public InfoDialogObserver(NewBookingTariffActivity newBookingTariffActivity) {
        this.activity = newBookingTariffActivity;
    }

}
