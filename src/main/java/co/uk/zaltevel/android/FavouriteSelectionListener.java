/*
 * Opens FavouriteDetailsActivity for the ParkingSession emitted to this action, using the held
 * FavouriteListActivity to start it with request code 1 so that activity can match the returned
 * result.
 */
package co.uk.zaltevel.android;

import app.account.model.ParkingSession;

import rx.functions.Action1;

public final class FavouriteSelectionListener implements Action1 {
    public final FavouriteListActivity activity;

    public FavouriteSelectionListener(FavouriteListActivity favouriteListActivity) {
        this.activity = favouriteListActivity;
    }

    @Override
    public final void call(Object obj) {
        // The emitted object must be a ParkingSession, or the cast throws ClassCastException.
        ParkingSession favourite = (ParkingSession) obj;
        activity.startActivityForResult(FavouriteDetailsActivity.Companion.getExtraIntent(activity, favourite), 1);
    }
}
