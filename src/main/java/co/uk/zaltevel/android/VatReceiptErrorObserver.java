/*
 * Shows an info dialog for any load error on the VAT receipt list. The throwable's content is
 * ignored, and the text depends only on connectivity at that moment: a generic apology when
 * connected, an offline message otherwise.
 */
package co.uk.zaltevel.android;

import android.app.Activity;

import androidx.lifecycle.Observer;

import co.uk.zaltevel.android.utils.UiUtils;

import helpers.network.Connectivity;

public final class VatReceiptErrorObserver implements Observer {
    public final VatReceiptListActivity activity;
    
    public VatReceiptErrorObserver(VatReceiptListActivity vatReceiptListActivity) {
        this.activity = vatReceiptListActivity;
    }

    @Override
    public final void onChanged(Object object) {
        Activity activity = this.activity;
        Throwable throwable = (Throwable) object;

        String message = Connectivity.isConnected(activity) ? activity.getString(R.string.generic_sorry_error) : activity.getString(R.string.internet_unavailable_error);
        UiUtils.showDialog(activity, activity.getString(R.string.info), message, true);
    }
}
