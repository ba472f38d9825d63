/*
 * Combines a zones response with a favourites response as a two-argument Rx function. Each
 * favourite is grouped under the zone whose id it carries, and the zones response itself is
 * returned after being changed.
 */
package co.uk.zaltevel.android.viewModels;

import java.util.ArrayList;
import java.util.Objects;

import api.model.response.FavouritesResponse;
import api.model.response.ZonesResponse;

import app.account.model.ParkingSession;
import app.account.model.ParkingZone;

import rx.functions.Func2;

public final class FavouriteMergeFunc implements Func2<ZonesResponse, FavouritesResponse, ZonesResponse> {
    public static final FavouriteMergeFunc INSTANCE;

    static {
        INSTANCE = new FavouriteMergeFunc();
    }

    // attaches to every zone the favourites that lie in it
    @Override
    public final ZonesResponse call(final ZonesResponse rawResponse, final FavouritesResponse favouritesResponse) {
        final Iterable<ParkingZone> zones = rawResponse.getZones();
        if (zones != null) {
            for (final ParkingZone parkingZone : zones) {
                // Favourites are scanned again for every zone, so Z zones and F favourites take Z
                // times F comparisons; a null favourites list throws as soon as any zone exists.
                final Iterable<ParkingSession> favourites = favouritesResponse.getFavourites();
                final ArrayList<ParkingSession> list = new ArrayList<ParkingSession>();
                for (final ParkingSession next : favourites) {
                    final ParkingZone zone = next.getZone();
                    // Objects.equals makes a favourite without a zone match a zone whose id is
                    // null.
                    if (Objects.equals(zone == null ? null : zone.getZoneId(), parkingZone.getZoneId())) {
                        list.add(next);
                    }
                }
                // Every zone gets a fresh list, which is empty when nothing matches.
                parkingZone.setFavourites(list);
            }
        }
        return rawResponse;
    }

    private FavouriteMergeFunc() {
    }
}
