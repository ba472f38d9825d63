/*
 * On tap, starts the zone loading screen for the selected parking zone, passing only its numeric
 * id. The selection screen stays open beneath it.
 */
package co.uk.zaltevel.android;

import android.view.View;

import java.util.Objects;

import app.account.model.ParkingZone;

public final class ZoneLoadingClickListener implements View.OnClickListener {

    public final SearchZonesSelectActivity searchZonesSelectActivity;

    public final ParkingZone parkingZone;

    public ZoneLoadingClickListener(SearchZonesSelectActivity searchZonesSelectActivity, ParkingZone parkingZone) {
        this.searchZonesSelectActivity = searchZonesSelectActivity;
        this.parkingZone = parkingZone;
    }

    @Override
    public final void onClick(View view) {
        SearchZonesSelectActivity searchZonesSelectActivity = this.searchZonesSelectActivity;
        ParkingZone parkingZone = this.parkingZone;
        Objects.requireNonNull(searchZonesSelectActivity);
        // getZoneId returns a boxed Integer, so a zone with no id throws NullPointerException when
        // it is unboxed, before any screen starts.
        searchZonesSelectActivity.startActivity(ZoneLoadingActivity.createIntent(searchZonesSelectActivity, parkingZone.getZoneId().intValue()));
    }
}
