/*
 * Connects the favourites list's pull-to-refresh gesture to reloadFavourites, always passing true.
 */
package co.uk.zaltevel.android;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import kotlin.jvm.internal.Intrinsics;

public final class RefreshFavouritesListener implements SwipeRefreshLayout.OnRefreshListener {

    public final FavouriteListActivity favouriteListActivity;

    public RefreshFavouritesListener(FavouriteListActivity favouriteListActivity) {
        this.favouriteListActivity = favouriteListActivity;
    }

    @Override
    public final void onRefresh() {
        FavouriteListActivity favouriteListActivity = this.favouriteListActivity;
        // A null activity throws here, so a refresh never reaches reloadFavourites without a
        // screen.
        Intrinsics.checkNotNullParameter(favouriteListActivity, "this$0");
        favouriteListActivity.reloadFavourites(true);
    }
}
