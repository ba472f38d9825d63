/*
 * On tap, replaces the zone selection screen with a progress spinner and records a view-on-map
 * analytics event. It then opens MainActivity carrying the selected zone and finishes the
 * selection screen.
 */
package co.uk.zaltevel.android;

import android.content.Intent;
import android.view.View;

import co.uk.zaltevel.android.utils.analytics.CompositeEventTracker;
import co.uk.zaltevel.android.utils.analytics.EventPropertiesBuilder;

import app.account.model.ParkingZone;

public final class ShowZoneOnMapClickListener implements View.OnClickListener {

    public final SearchZonesSelectActivity searchZonesSelectActivity;
    public final ParkingZone zone;

    public ShowZoneOnMapClickListener(SearchZonesSelectActivity searchZonesSelectActivity, ParkingZone parkingZone) {
        this.searchZonesSelectActivity = searchZonesSelectActivity;
        this.zone = parkingZone;
    }

    @Override
    public final void onClick(View view) {
        // setContentView swaps out the whole layout, so findViewById afterwards searches the
        // progress layout. If progress_status is missing there, the call returns null and
        // setVisibility throws.
        this.searchZonesSelectActivity.setContentView(R.layout.item_progress_bar);
        this.searchZonesSelectActivity.findViewById(R.id.progress_status).setVisibility(View.VISIBLE);
        CompositeEventTracker instance = CompositeEventTracker.getInstance(this.searchZonesSelectActivity);
        EventPropertiesBuilder eventPropertiesBuilder = new EventPropertiesBuilder().putString("Selected from", "Parking information");
        eventPropertiesBuilder.putString("Zone number", this.zone.getZoneNumber());
        instance.track("choose_location_view_on_map", eventPropertiesBuilder.getParams());
        SearchZonesSelectActivity activity = this.searchZonesSelectActivity;
        ParkingZone parkingZone = this.zone;
        Intent intent = new Intent(activity, MainActivity.class);
        // The zone travels as an extra under key ShowZoneOnMap, so ParkingZone must be Parcelable
        // or Serializable, and MainActivity must read that same key.
        intent.putExtra("ShowZoneOnMap", parkingZone);
        // An existing MainActivity is reused and the screens above it are closed.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        // Finishing after startActivity keeps the spinner screen out of the back stack.
        activity.finish();
    }
}
