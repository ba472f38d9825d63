/*
 * Passes every touch on a nearby item to the adapter's static onItemTouch and returns false, so
 * the view can still handle clicks and long presses.
 */
package co.uk.zaltevel.android.chooseLocation;

import android.view.MotionEvent;
import android.view.View;

public final class NearbyTouchListener implements View.OnTouchListener {
    public final NearbyLocationAdapter adapter;

    public NearbyTouchListener(NearbyLocationAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        NearbyLocationAdapter.onItemTouch(adapter, view, motionEvent);
        return false;
    }
}
