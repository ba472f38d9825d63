/*
 * Shows a string message from an observed value in a dialog titled with the info string, but only
 * while the fragment's activity is attached and not finishing; otherwise the message is dropped.
 */
package co.uk.zaltevel.android.newbooking;

import android.app.Activity;

import androidx.lifecycle.Observer;

import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.utils.UiUtils;

public final class AutopayErrorObserver implements Observer {
    public final FragmentAutopay fragment;

    public AutopayErrorObserver(FragmentAutopay fragmentAutopay) {
        this.fragment = fragmentAutopay;
    }

    @Override
    public final void onChanged(Object obj) {
        FragmentAutopay fragmentAutopay = this.fragment;
        String message = (String) obj;
        Activity activity = fragmentAutopay.getActivity();
        // A null or finishing activity has no window that can take the dialog, so nothing is shown
        // in that case.
        if (activity != null && !activity.isFinishing()) {
            String title = activity.getString(R.string.info);
            UiUtils.showDialog(activity, title, message, false);
        }
    }
}
