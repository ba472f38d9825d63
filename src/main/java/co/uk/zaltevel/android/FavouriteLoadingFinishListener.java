/*
 * Dialog button listener that closes the favourite-loading screen whichever button is pressed,
 * ignoring the button index.
 */
package co.uk.zaltevel.android;

import android.content.DialogInterface;

public final class FavouriteLoadingFinishListener implements DialogInterface.OnClickListener {
    public final FavouriteLoadingActivity activity;

    public FavouriteLoadingFinishListener(FavouriteLoadingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        this.activity.finish();
    }
}
