/*
 * Opens the nearby-zones screen on top of the active sessions car screen when its action is
 * clicked.
 */
package co.uk.zaltevel.android.auto;

import androidx.car.app.CarContext;
import androidx.car.app.model.OnClickListener;

public final class ActiveSessionsNearbyClickListener implements OnClickListener {
    public final ActiveSessionsCarScreen screen;

    public ActiveSessionsNearbyClickListener(ActiveSessionsCarScreen activeSessionsCarScreen) {
        this.screen = activeSessionsCarScreen;
    }

    @Override
    public final void onClick() {
        ActiveSessionsCarScreen screen = this.screen;
        CarContext context = screen.getCarContext();
        // A new NearbyZonesScreen is created on each click from the same car context.
        screen.pushScreen(new NearbyZonesScreen(context));
    }
}
