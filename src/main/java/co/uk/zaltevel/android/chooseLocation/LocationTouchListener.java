/*
 * Touch handler that reports each touch on a card to the adapter and returns false, so the view's
 * own click and long-click handling still runs.
 */
package co.uk.zaltevel.android.chooseLocation;

import android.view.MotionEvent;
import android.view.View;

public final class LocationTouchListener implements View.OnTouchListener {
    public final PermitsAdapter adapter;

    public LocationTouchListener(PermitsAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        adapter.onCardTouch(view, motionEvent);
        return false;
    }
}
