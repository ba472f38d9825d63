/*
 * Supplies a ready-made GoogleMap camera-move listener through the public static instance field,
 * and the private constructor keeps that field the only instance.
 */
package co.uk.zaltevel.android.googlemap;

import com.google.android.gms.maps.GoogleMap;

/**
 * Stateless singleton whose onCameraMove() has no effect.
 */
public final class EmptyMapListener implements GoogleMap.OnCameraMoveListener {
    public static final EmptyMapListener instance = new EmptyMapListener();

    private EmptyMapListener() {
    }

    @Override
    public final void onCameraMove() {
        MapFragment.Companion companion = MapFragment.Companion;
    }
}
