/*
 * Shows each error message emitted for the favourite-loading screen in an info dialog. It skips
 * the dialog once the screen is finishing, so no dialog opens on a closing window.
 */
package co.uk.zaltevel.android;

import android.app.Activity;

import androidx.lifecycle.Observer;

import co.uk.zaltevel.android.utils.UiUtils;

public final class FavouriteLoadingMessageObserver implements Observer {
    public final FavouriteLoadingActivity activity;

    public FavouriteLoadingMessageObserver(FavouriteLoadingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onChanged(Object object) {
        Activity activity = this.activity;
        String message = (String) object;
        if (activity.isFinishing()) return;
        UiUtils.showDialog(activity, activity.getString(R.string.info), message, true);
    }
}
