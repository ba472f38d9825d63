/*
 * Clicking pushes a new nearby-zones screen onto the active sessions car screen, using that
 * screen's car context.
 */
package co.uk.zaltevel.android.auto;

import androidx.car.app.CarContext;
import androidx.car.app.model.OnClickListener;

public final class ActiveSessionsNearbyTapListener implements OnClickListener {
    public final ActiveSessionsCarScreen screen;

    public ActiveSessionsNearbyTapListener(ActiveSessionsCarScreen activeSessionsCarScreen) {
        this.screen = activeSessionsCarScreen;
    }

    @Override
    public final void onClick() {
        ActiveSessionsCarScreen screen = this.screen;
        CarContext context = screen.getCarContext();
        // Nothing is tracked here; the click only changes screens.
        screen.pushScreen(new NearbyZonesScreen(context));
    }
}
