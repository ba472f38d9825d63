package co.uk.zaltevel.android.auto;

import android.location.Location;

import androidx.car.app.CarContext;
import androidx.car.app.ScreenManager;
import androidx.car.app.model.k_2;

import app.account.model.ParkingZone;

import co.uk.zaltevel.android.model.ActionType;
import co.uk.zaltevel.android.utils.ZoneUtils;
import co.uk.zaltevel.android.utils.analytics.CompositeEventTracker;
import co.uk.zaltevel.android.utils.analytics.EventPropertiesBuilder;

/**
 * Tracks the chosen zone's properties, then opens that zone's details screen.
 */
public final class NearbyZoneSelectListener implements k_2 {
    public final NearbyZonesScreen nearbyScreen;
    public final ParkingZone zone;

    public NearbyZoneSelectListener(NearbyZonesScreen nearbyZonesScreen, ParkingZone parkingZone) {
        this.nearbyScreen = nearbyZonesScreen;
        this.zone = parkingZone;
    }

    @Override
    public final void a() {
        NearbyZonesScreen nearbyScreen = this.nearbyScreen;
        ParkingZone zone = this.zone;
        CompositeEventTracker eventTracker = CompositeEventTracker.getInstance(nearbyScreen.k());
        EventPropertiesBuilder properties = new EventPropertiesBuilder();
        properties.put("Selected from", "Recent");
        properties.put("Availability", new ZoneUtils().getAvailabilityText(zone.getAvailability()));
        properties.put("ULEZ zone", new ZoneUtils().isUlezZone(zone) ? "Yes" : "No");
        properties.put("Zone location", zone.getZoneLocation());
        properties.put("Zone name", zone.getZoneName());
        properties.put("Zone number", zone.getZoneNumber());
        Integer actionType = zone.getActionType();
        int buyTime = ActionType.BUYTIME.getValue();
        // Any action type other than buy time, including a missing one, is reported as Start stop.
        properties.put("Zone type", actionType == null || actionType.intValue() != buyTime ? "Start stop" : "Buy time");
        eventTracker.trackEvent("auto_select_zone", properties);
        ScreenManager manager = nearbyScreen.m();
        CarContext context = nearbyScreen.k();
        Location location = NearbyZonesScreen.locationOf(nearbyScreen);
        // Hands the nearby screen's location to the details screen along with the zone.
        manager.g(new LocationDetailsScreen(context, zone, location));
    }
}
