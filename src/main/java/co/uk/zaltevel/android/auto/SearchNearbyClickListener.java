/*
 * Click handler on the search car screen that pushes a new nearby-zones screen built from that
 * screen's car context; no event is tracked.
 */
package co.uk.zaltevel.android.auto;

import androidx.car.app.CarContext;
import androidx.car.app.model.OnClickListener;

public final class SearchNearbyClickListener implements OnClickListener {
    public final SearchCarScreen screen;

    public SearchNearbyClickListener(SearchCarScreen searchCarScreen) {
        this.screen = searchCarScreen;
    }

    @Override
    public final void onClick() {
        SearchCarScreen screen = this.screen;
        CarContext context = screen.getCarContext();
        screen.pushScreen(new NearbyZonesScreen(context));
    }
}
