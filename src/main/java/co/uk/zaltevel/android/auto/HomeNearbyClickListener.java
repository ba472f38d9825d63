package co.uk.zaltevel.android.auto;

import androidx.car.app.CarContext;
import androidx.car.app.model.k_2;

import co.uk.zaltevel.android.utils.analytics.CompositeEventTracker;

public final class HomeNearbyClickListener implements k_2 {
    public final HomeCarScreen screen;

    public HomeNearbyClickListener(HomeCarScreen homeCarScreen) {
        this.screen = homeCarScreen;
    }

    /**
     * Always pushes exactly one screen. The open-nearby event is tracked only when location
     * permission is granted, never for the no-permission screen.
     */
    @Override
    public final void a() {
        HomeCarScreen screen = this.screen;
        LocationTracker locationTracker = HomeCarScreen.locationTrackerOf(screen);
        BaseScreen nextScreen;
        // Without location permission the nearby list can't be shown
        if (locationTracker.hasLocationPermission()) {
            CompositeEventTracker eventTracker = HomeCarScreen.eventTrackerOf(screen);
            eventTracker.trackEvent("auto_open_nearby", null);
            CarContext context = screen.k();
            nextScreen = new NearbyZonesScreen(context, null, false, 6);
        } else {
            CarContext context = screen.k();
            nextScreen = new NoLocationPermissionScreen(context);
        }
        screen.pushScreen(nextScreen);
    }
}
