/*
 * Pushes a new nearby-zones screen on top of the recent car screen when clicked, with no event
 * tracked.
 */
package co.uk.zaltevel.android.auto;

import androidx.car.app.CarContext;
import androidx.car.app.model.OnClickListener;

public final class RecentNearbyClickListener implements OnClickListener {
    public final RecentCarScreen screen;

    public RecentNearbyClickListener(RecentCarScreen recentCarScreen) {
        this.screen = recentCarScreen;
    }

    @Override
    public final void onClick() {
        RecentCarScreen screen = this.screen;
        CarContext context = screen.getCarContext();
        // Built from the recent screen's car context.
        screen.pushScreen(new NearbyZonesScreen(context));
    }
}
