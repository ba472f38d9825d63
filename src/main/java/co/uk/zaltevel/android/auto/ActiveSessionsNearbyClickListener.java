package co.uk.zaltevel.android.auto;

import androidx.car.app.CarContext;
import androidx.car.app.model.k_2;

/**
 * Opens the nearby zones screen from the active sessions screen, with no event tracked.
 */
public final class ActiveSessionsNearbyClickListener implements k_2 {
    public final ActiveSessionsCarScreen screen;

    public ActiveSessionsNearbyClickListener(ActiveSessionsCarScreen activeSessionsCarScreen) {
        this.screen = activeSessionsCarScreen;
    }

    @Override
    public final void a() {
        ActiveSessionsCarScreen screen = this.screen;
        CarContext context = screen.k();
        screen.pushScreen(new NearbyZonesScreen(context, null, false, 6));
    }
}
