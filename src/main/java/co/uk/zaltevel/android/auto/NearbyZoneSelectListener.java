/*
 * When a nearby zone is chosen, records an auto_select_zone event describing that zone and then
 * pushes a details screen for it. The properties are gathered in an EventPropertiesBuilder. They
 * are the fixed source Nearby, a busyness label and ULEZ flag from ZoneUtils, the zone's location,
 * name and number, and a zone type derived from its charge method. The details screen receives the
 * car context, the zone and the nearby screen's last known location.
 */
package co.uk.zaltevel.android.auto;

import android.location.Location;

import androidx.car.app.CarContext;
import androidx.car.app.ScreenManager;
import androidx.car.app.model.OnClickListener;

import app.account.model.ParkingZone;

import co.uk.zaltevel.android.model.ActionType;
import co.uk.zaltevel.android.utils.ZoneUtils;
import co.uk.zaltevel.android.utils.analytics.CompositeEventTracker;
import co.uk.zaltevel.android.utils.analytics.EventPropertiesBuilder;

public final class NearbyZoneSelectListener implements OnClickListener {
    public final NearbyZonesScreen nearbyScreen;
    public final ParkingZone zone;

    public NearbyZoneSelectListener(NearbyZonesScreen nearbyZonesScreen, ParkingZone parkingZone) {
        this.nearbyScreen = nearbyZonesScreen;
        this.zone = parkingZone;
    }

    @Override
    public final void onClick() {
        NearbyZonesScreen nearbyScreen = this.nearbyScreen;
        ParkingZone zone = this.zone;
        CompositeEventTracker eventTracker = CompositeEventTracker.getInstance(nearbyScreen.getCarContext());
        EventPropertiesBuilder properties = new EventPropertiesBuilder();
        properties.putString("Selected from", "Nearby");
        properties.putString("Availability", new ZoneUtils().getBusynessLabel(zone.getAvailability()));
        properties.putString("ULEZ zone", new ZoneUtils().isUlezZone(zone) ? "Yes" : "No");
        properties.putString("Zone location", zone.getZoneLocation());
        properties.putString("Zone name", zone.getZoneName());
        properties.putString("Zone number", zone.getZoneNumber());
        Integer actionType = zone.getChargeMethod();
        int buyTime = ActionType.BUYTIME.getValue();
        // Buy time is reported only when the charge method is non-null and equals
        // ActionType.BUYTIME's value; null or any other value is reported as Start stop.
        properties.putString("Zone type", actionType == null || actionType.intValue() != buyTime ? "Start stop" : "Buy time");
        eventTracker.track("auto_select_zone", properties.getParams());
        ScreenManager manager = nearbyScreen.getScreenManager();
        CarContext context = nearbyScreen.getCarContext();
        Location location = nearbyScreen.getLastLocation();
        manager.push(new LocationDetailsScreen(context, zone, location));
    }
}
