/*
 * Hands each touch on a recent item to adapter.recordTouch and returns false, so the view still
 * processes the event for clicks and long presses.
 */
package co.uk.zaltevel.android.chooseLocation;

import android.view.MotionEvent;
import android.view.View;

public final class RecentTouchListener implements View.OnTouchListener {
    public final RecentLocationsAdapter adapter;

    public RecentTouchListener(RecentLocationsAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        adapter.recordTouch(view, motionEvent);
        return false;
    }
}
