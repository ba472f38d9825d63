/*
 * LiveData observer that shows a received Throwable as a message on the new booking tariff
 * activity. It passes true as the last argument of showThrowableMessage.
 */
package co.uk.zaltevel.android.newbooking;

import androidx.lifecycle.Observer;

import co.uk.zaltevel.android.utils.UiUtils;

public final class TariffErrorObserver implements Observer {
    public final NewBookingTariffActivity activity;

    public TariffErrorObserver(NewBookingTariffActivity newBookingTariffActivity) {
        this.activity = newBookingTariffActivity;
    }

    @Override
    public final void onChanged(Object obj) {
        Throwable error = (Throwable) obj;
        UiUtils.showThrowableMessage(this.activity, error, true);
    }
}
