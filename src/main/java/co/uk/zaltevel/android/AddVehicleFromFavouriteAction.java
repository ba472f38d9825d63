/*
 * Rx action that, whatever event it receives, opens the vehicle details screen from the favourite
 * details screen and waits for a result with request code 1.
 */
package co.uk.zaltevel.android;

import android.content.Intent;

import kotlin.jvm.internal.Intrinsics;

import rx.functions.Action1;

public final class AddVehicleFromFavouriteAction implements Action1 {

    public final FavouriteDetailsActivity favouriteDetailsActivity;

    public AddVehicleFromFavouriteAction(FavouriteDetailsActivity favouriteDetailsActivity) {
        this.favouriteDetailsActivity = favouriteDetailsActivity;
    }

    @Override
    public final void call(Object obj) {
        FavouriteDetailsActivity favouriteDetailsActivity = this.favouriteDetailsActivity;
        // The payload is a Void signal that carries no data, and the cast only asserts that type.
        Void ignored = (Void) obj;
        FavouriteDetailsActivity.Companion companion = FavouriteDetailsActivity.Companion;
        Intrinsics.checkNotNullParameter(favouriteDetailsActivity, "this$0");
        favouriteDetailsActivity.startActivityForResult(new Intent().setClass(favouriteDetailsActivity, VehicleDetailsActivity.class), 1);
    }
}
