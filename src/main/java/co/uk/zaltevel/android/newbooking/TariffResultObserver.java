package co.uk.zaltevel.android.newbooking;

import androidx.lifecycle.Observer;

import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.utils.UiUtils;

import api.model.response.ErrorDetail;

/**
 * LiveData observer for tariff results on the new booking tariff activity. A non-null ErrorDetail
 * is shown in an info dialog with its message, and null falls back to the generic throwable
 * message.
 */
public final class TariffResultObserver implements Observer {
    public final NewBookingTariffActivity activity;

    public TariffResultObserver(NewBookingTariffActivity newBookingTariffActivity) {
        this.activity = newBookingTariffActivity;
    }

    @Override
    public final void onChanged(Object obj) {
        ErrorDetail error = (ErrorDetail) obj;
        // Both branches pass false as the last argument, unlike TariffErrorObserver.
        if (error != null) {
            UiUtils.showDialog(this.activity, this.activity.getString(R.string.info), error.getErrorMessage(), false);
        } else {
            UiUtils.showThrowableMessage(this.activity, null, false);
        }
    }
}
