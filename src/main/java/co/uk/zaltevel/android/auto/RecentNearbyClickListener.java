package co.uk.zaltevel.android.auto;

import androidx.car.app.CarContext;
import androidx.car.app.model.k_2;

/**
 * Opens the nearby zones screen from the recent screen. No event is tracked.
 */
public final class RecentNearbyClickListener implements k_2 {
    public final RecentCarScreen screen;

    public RecentNearbyClickListener(RecentCarScreen recentCarScreen) {
        this.screen = recentCarScreen;
    }

    @Override
    public final void a() {
        RecentCarScreen screen = this.screen;
        CarContext context = screen.k();
        screen.pushScreen(new NearbyZonesScreen(context, null, false, 6));
    }
}
