/*
 * Logs auto_select_search_icon and opens a new search screen from the nearby-zones screen.
 */
package co.uk.zaltevel.android.auto;

import androidx.car.app.CarContext;
import androidx.car.app.model.OnClickListener;

import co.uk.zaltevel.android.utils.analytics.CompositeEventTracker;

public final class NearbyZonesSearchListener implements OnClickListener {
    public final NearbyZonesScreen screen;

    public NearbyZonesSearchListener(NearbyZonesScreen nearbyZonesScreen) {
        this.screen = nearbyZonesScreen;
    }

    @Override
    public final void onClick() {
        NearbyZonesScreen screen = this.screen;
        // The tracker is fetched from the car context on each click instead of being held by the
        // screen.
        CompositeEventTracker.getInstance(screen.getCarContext()).track("auto_select_search_icon", null);
        CarContext context = screen.getCarContext();
        screen.pushScreen(new SearchCarScreen(context));
    }
}
