package co.uk.zaltevel.android.googlemap;

import com.google.android.gms.maps.GoogleMap;

/**
 * Stateless singleton whose a() has no effect.
 */
public final class EmptyMapListener implements GoogleMap.b {
    public static final EmptyMapListener instance = new EmptyMapListener();

    private EmptyMapListener() {
    }

    @Override
    public final void a() {
        MapFragment.Companion companion = MapFragment.Companion;
    }
}
