/*
 * Picks where the home screen's nearby action leads: the nearby-zones screen when location
 * permission is granted, otherwise a screen for the missing permission.
 */
package co.uk.zaltevel.android.auto;

import androidx.car.app.CarContext;
import androidx.car.app.model.OnClickListener;

import co.uk.zaltevel.android.utils.analytics.CompositeEventTracker;

public final class HomeNearbyClickListener implements OnClickListener {
    public final HomeCarScreen screen;

    public HomeNearbyClickListener(HomeCarScreen homeCarScreen) {
        this.screen = homeCarScreen;
    }

    @Override
    public final void onClick() {
        HomeCarScreen screen = this.screen;
        LocationTracker locationTracker = screen.getLocationTracker();
        BaseScreen nextScreen;
        // Without location permission the nearby list can't be shown
        if (locationTracker.hasLocationPermission()) {
            // Only the permitted path records auto_open_nearby; the no-permission path pushes its
            // screen without tracking.
            CompositeEventTracker eventTracker = screen.getEventTracker();
            eventTracker.track("auto_open_nearby", null);
            CarContext context = screen.getCarContext();
            nextScreen = new NearbyZonesScreen(context);
        } else {
            CarContext context = screen.getCarContext();
            nextScreen = new NoLocationPermissionScreen(context);
        }
        // Both branches end in this one push, so each click adds exactly one screen.
        screen.pushScreen(nextScreen);
    }
}
