package co.uk.zaltevel.android.map;

import android.content.res.ColorStateList;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.map.ChargingMapFragment.MapEventHost;

import com.google.android.gms.maps.GoogleMap;

public final class CameraIdleListener implements GoogleMap.OnCameraMoveStartedListener {
    public final MapEventHost fragment;
    public final GoogleMap map;

    public CameraIdleListener(MapEventHost mapEventHost, GoogleMap googleMap) {
        this.fragment = mapEventHost;
        this.map = googleMap;
    }

    /**
     * Reveals the search-this-area button and text only when no camera move is already flagged,
     * the button is not yet visible, and the camera zoom exceeds
     * 8.5. The visibility check keeps the fade-in from restarting on every later move.
     */
    @Override
    public final void onCameraMoveStarted(int i) {
        MapEventHost mapEventHost = this.fragment;
        GoogleMap googleMap = this.map;
        // Fade in the "search this area" controls once the map is zoomed in far enough
        if (!mapEventHost.fragment.cameraMoving && mapEventHost.fragment.searchThisAreaButton.getVisibility() != View.VISIBLE && googleMap.getCameraPosition().zoom > 8.5f) {
            // The location button is tinted at the same moment, so both controls switch together.
            mapEventHost.fragment.myLocationButton.setImageTintList(ColorStateList.valueOf(mapEventHost.fragment.getResources().getColor(R.color.secondary)));
            Animation loadAnimation = AnimationUtils.loadAnimation(mapEventHost.fragment.getContext(), R.anim.fade_in);
            mapEventHost.fragment.searchThisAreaButton.startAnimation(loadAnimation);
            mapEventHost.fragment.searchThisAreaButton.setVisibility(View.VISIBLE);
            mapEventHost.fragment.searchThisAreaText.setVisibility(View.VISIBLE);
        }
    }
}
