package co.uk.zaltevel.android.map;

import app.account.model.ParkingZone;
import co.uk.zaltevel.android.dialogs.UlezInfoDialog;
import co.uk.zaltevel.android.utils.Analytics;

import r.o.b;

/**
 * The callback value is cast to ParkingZone, so callers must pass one or null.
 */
public final class UlezDialogCallback implements b<Object> {
    public final ChargingMapFragment fragment;

    public UlezDialogCallback(ChargingMapFragment chargingMapFragment) {
        this.fragment = chargingMapFragment;
    }

    @Override
    public final void call(Object obj) {
        ChargingMapFragment chargingMapFragment = this.fragment;
        ParkingZone parkingZone = (ParkingZone) obj;
        // Returns without a dialog when the fragment is detached or its activity is closing,
        // because there is no live window to show it in.
        if (chargingMapFragment.getActivity() == null || chargingMapFragment.getActivity().isFinishing()) {
            return;
        }
        new UlezInfoDialog(chargingMapFragment.getActivity()).show();
        // A null zone still shows the dialog but is not tracked.
        if (parkingZone != null) {
            Analytics.CompositeEventTracker tracker = Analytics.CompositeEventTracker.getInstance(chargingMapFragment.getActivity());
            Analytics.EventParams params = new Analytics.EventParams();
            params.putString("Selected from", "Map zone");
            params.putString("Zone number", parkingZone.getZoneNumber());
            tracker.track("show_ulez_dialog", params.getParams());
        }
    }
}
