package co.uk.zaltevel.android.auto;

import androidx.car.app.CarContext;
import androidx.car.app.model.k_2;

/**
 * Same action as ActiveSessionsNearbyClickListener: pushes the nearby zones screen with identical
 * arguments.
 */
public final class ActiveSessionsNearbyTapListener implements k_2 {
    public final ActiveSessionsCarScreen screen;

    public ActiveSessionsNearbyTapListener(ActiveSessionsCarScreen activeSessionsCarScreen) {
        this.screen = activeSessionsCarScreen;
    }

    @Override
    public final void a() {
        ActiveSessionsCarScreen screen = this.screen;
        CarContext context = screen.k();
        screen.pushScreen(new NearbyZonesScreen(context, null, false, 6));
    }
}
