package co.uk.zaltevel.android.auto;

import androidx.car.app.CarContext;
import androidx.car.app.model.k_2;

import co.uk.zaltevel.android.utils.analytics.CompositeEventTracker;

public final class NearbyZonesSearchListener implements k_2 {
    public final NearbyZonesScreen screen;

    public NearbyZonesSearchListener(NearbyZonesScreen nearbyZonesScreen) {
        this.screen = nearbyZonesScreen;
    }

    @Override
    public final void a() {
        NearbyZonesScreen screen = this.screen;
        // Tracks the same search event name as the home screen's search listener.
        CompositeEventTracker.getInstance(screen.k()).trackEvent("auto_select_search_icon", null);
        CarContext context = screen.k();
        screen.pushScreen(new SearchCarScreen(context));
    }
}
