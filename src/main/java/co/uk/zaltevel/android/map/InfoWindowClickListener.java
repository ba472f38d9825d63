package co.uk.zaltevel.android.map;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.k;

/**
 * Passes the clicked k straight to the host's onOverlayClick.
 */
public final class InfoWindowClickListener implements GoogleMap.h {
    public final ChargingMapFragment.MapEventHost owner;

    public InfoWindowClickListener(ChargingMapFragment.MapEventHost owner) {
        this.owner = owner;
    }

    public final void a(k it) {
        this.owner.onOverlayClick(it);
    }
}
