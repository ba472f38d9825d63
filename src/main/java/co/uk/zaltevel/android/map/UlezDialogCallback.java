/*
 * Rx callback that shows the ULEZ info dialog over the fragment's Activity. When a ParkingZone is
 * passed, it also logs a show_ulez_dialog event recording the zone number and that it was chosen
 * from a map zone.
 */
package co.uk.zaltevel.android.map;

import app.account.model.ParkingZone;
import co.uk.zaltevel.android.dialogs.UlezInfoDialog;
import co.uk.zaltevel.android.utils.analytics.CompositeEventTracker;
import co.uk.zaltevel.android.utils.analytics.EventPropertiesBuilder;

import rx.functions.Action1;

public final class UlezDialogCallback implements Action1<Object> {
    public final ChargingMapFragment fragment;

    public UlezDialogCallback(ChargingMapFragment chargingMapFragment) {
        this.fragment = chargingMapFragment;
    }

    @Override
    public final void call(Object obj) {
        ChargingMapFragment chargingMapFragment = this.fragment;
        ParkingZone parkingZone = (ParkingZone) obj;
        // Skips everything when the fragment has no Activity or it is finishing, so no dialog
        // opens on a closing screen.
        if (chargingMapFragment.getActivity() == null || chargingMapFragment.getActivity().isFinishing()) {
            return;
        }
        new UlezInfoDialog(chargingMapFragment.getActivity()).show();
        // The dialog is shown even for a null zone; only the analytics event needs one.
        if (parkingZone != null) {
            CompositeEventTracker tracker = CompositeEventTracker.getInstance(chargingMapFragment.getActivity());
            EventPropertiesBuilder params = new EventPropertiesBuilder();
            params.putString("Selected from", "Map zone");
            params.putString("Zone number", parkingZone.getZoneNumber());
            tracker.track("show_ulez_dialog", params.getParams());
        }
    }
}
