/*
 * Opens the UlezInfoDialog from the zone selection screen, then records an analytics event that
 * names the zone and where the dialog was opened from.
 */
package co.uk.zaltevel.android;

import android.view.View;

import co.uk.zaltevel.android.dialogs.UlezInfoDialog;
import co.uk.zaltevel.android.utils.analytics.CompositeEventTracker;
import co.uk.zaltevel.android.utils.analytics.EventPropertiesBuilder;

import java.util.Objects;

import app.account.model.ParkingZone;

public final class ShowUlezDialogClickListener implements View.OnClickListener {

    public final SearchZonesSelectActivity searchZonesSelectActivity;
    public final ParkingZone zone;

    public ShowUlezDialogClickListener(SearchZonesSelectActivity searchZonesSelectActivity, ParkingZone parkingZone) {
        this.searchZonesSelectActivity = searchZonesSelectActivity;
        this.zone = parkingZone;
    }

    @Override
    public final void onClick(View view) {
        Objects.requireNonNull(this.searchZonesSelectActivity);
        UlezInfoDialog ulezInfoDialog = new UlezInfoDialog(this.searchZonesSelectActivity);
        // The dialog is shown before tracking starts, so a null zone throws only after the user
        // already sees the dialog.
        ulezInfoDialog.show();
        CompositeEventTracker instance = CompositeEventTracker.getInstance(this.searchZonesSelectActivity);
        // Sends event show_ulez_dialog with "Selected from" fixed to "Parking information" and
        // "Zone number" set to the zone's number.
        EventPropertiesBuilder eventPropertiesBuilder = new EventPropertiesBuilder().putString("Selected from", "Parking information");
        eventPropertiesBuilder.putString("Zone number", this.zone.getZoneNumber());
        instance.track("show_ulez_dialog", eventPropertiesBuilder.getParams());
    }
}
