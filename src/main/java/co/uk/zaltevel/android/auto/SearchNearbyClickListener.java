package co.uk.zaltevel.android.auto;

import androidx.car.app.CarContext;
import androidx.car.app.model.k_2;

/**
 * Opens the nearby zones screen from the search screen. No event is tracked.
 */
public final class SearchNearbyClickListener implements k_2 {
    public final SearchCarScreen screen;

    public SearchNearbyClickListener(SearchCarScreen searchCarScreen) {
        this.screen = searchCarScreen;
    }

    @Override
    public final void a() {
        SearchCarScreen screen = this.screen;
        CarContext context = screen.k();
        screen.pushScreen(new NearbyZonesScreen(context, null, false, 6));
    }
}
