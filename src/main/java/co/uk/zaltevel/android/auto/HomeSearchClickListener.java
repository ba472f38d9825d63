/*
 * Records auto_select_search_icon and pushes a new search car screen from the home car screen.
 */
package co.uk.zaltevel.android.auto;

import androidx.car.app.CarContext;
import androidx.car.app.model.OnClickListener;

import co.uk.zaltevel.android.utils.analytics.CompositeEventTracker;

public final class HomeSearchClickListener implements OnClickListener {
    public final HomeCarScreen screen;

    public HomeSearchClickListener(HomeCarScreen homeCarScreen) {
        this.screen = homeCarScreen;
    }

    @Override
    public final void onClick() {
        HomeCarScreen screen = this.screen;
        CompositeEventTracker eventTracker = screen.getEventTracker();
        // The nearby-zones search action uses the same event name, so both search entry points are
        // counted under it.
        eventTracker.track("auto_select_search_icon", null);
        CarContext context = screen.getCarContext();
        screen.pushScreen(new SearchCarScreen(context));
    }
}
