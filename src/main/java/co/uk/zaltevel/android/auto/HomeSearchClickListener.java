package co.uk.zaltevel.android.auto;

import androidx.car.app.CarContext;
import androidx.car.app.model.k_2;

import co.uk.zaltevel.android.utils.analytics.CompositeEventTracker;

public final class HomeSearchClickListener implements k_2 {
    public final HomeCarScreen screen;

    public HomeSearchClickListener(HomeCarScreen homeCarScreen) {
        this.screen = homeCarScreen;
    }

    @Override
    public final void a() {
        HomeCarScreen screen = this.screen;
        CompositeEventTracker eventTracker = HomeCarScreen.eventTrackerOf(screen);
        // Tracked before the search screen is pushed. The nearby zones search listener uses the
        // same event name.
        eventTracker.trackEvent("auto_select_search_icon", null);
        CarContext context = screen.k();
        screen.pushScreen(new SearchCarScreen(context));
    }
}
