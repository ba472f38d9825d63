/*
 * Stateless click listener shared through one INSTANCE; setting it makes a view clickable, so taps
 * stop there and do nothing.
 */
package co.uk.zaltevel.android.firstBooking.fragments;

import android.view.View;

public final class EmptyCheckDetailsClickListener implements View.OnClickListener {
    public static final EmptyCheckDetailsClickListener INSTANCE = new EmptyCheckDetailsClickListener();

    private EmptyCheckDetailsClickListener() {
    }

    @Override
    public final void onClick(View v) {
        // Intentionally does nothing.
    }
}
