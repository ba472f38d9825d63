/*
 * Records auto_open_recent and then pushes a new recent car screen from the home car screen.
 */
package co.uk.zaltevel.android.auto;

import androidx.car.app.CarContext;
import androidx.car.app.model.OnClickListener;

import co.uk.zaltevel.android.utils.analytics.CompositeEventTracker;

public final class HomeRecentClickListener implements OnClickListener {
    public final HomeCarScreen screen;

    public HomeRecentClickListener(HomeCarScreen homeCarScreen) {
        this.screen = homeCarScreen;
    }

    @Override
    public final void onClick() {
        HomeCarScreen screen = this.screen;
        CompositeEventTracker eventTracker = screen.getEventTracker();
        // Tracked with null properties before the new screen is built from the home screen's car
        // context.
        eventTracker.track("auto_open_recent", null);
        CarContext context = screen.getCarContext();
        screen.pushScreen(new RecentCarScreen(context));
    }
}
