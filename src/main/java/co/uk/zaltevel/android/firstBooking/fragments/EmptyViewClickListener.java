/*
 * Single shared no-op click listener; a view given it becomes clickable and taps on it do nothing.
 */
package co.uk.zaltevel.android.firstBooking.fragments;

import android.view.View;

public final class EmptyViewClickListener implements View.OnClickListener {
    public static final EmptyViewClickListener INSTANCE = new EmptyViewClickListener();

    private EmptyViewClickListener() {
    }

    @Override
    public final void onClick(View v) {
        // Intentionally does nothing.
    }
}
