package co.uk.zaltevel.android.auto;

import androidx.car.app.CarContext;
import androidx.car.app.model.k_2;

import co.uk.zaltevel.android.utils.analytics.CompositeEventTracker;

public final class HomeRecentClickListener implements k_2 {
    public final HomeCarScreen screen;

    public HomeRecentClickListener(HomeCarScreen homeCarScreen) {
        this.screen = homeCarScreen;
    }

    @Override
    public final void a() {
        HomeCarScreen screen = this.screen;
        CompositeEventTracker eventTracker = HomeCarScreen.eventTrackerOf(screen);
        // The event is tracked before the recent sessions screen is pushed.
        eventTracker.trackEvent("auto_open_recent", null);
        CarContext context = screen.k();
        screen.pushScreen(new RecentCarScreen(context));
    }
}
