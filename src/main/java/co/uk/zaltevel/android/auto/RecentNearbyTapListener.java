package co.uk.zaltevel.android.auto;

import androidx.car.app.CarContext;
import androidx.car.app.model.k_2;

/**
 * Opens the nearby zones screen from the recent screen, with no event tracked.
 */
public final class RecentNearbyTapListener implements k_2 {
    public final RecentCarScreen screen;

    public RecentNearbyTapListener(RecentCarScreen recentCarScreen) {
        this.screen = recentCarScreen;
    }

    @Override
    public final void a() {
        RecentCarScreen screen = this.screen;
        CarContext context = screen.k();
        screen.pushScreen(new NearbyZonesScreen(context, null, false, 6));
    }
}
