/*
 * Shared, stateless layout listener that keeps a view scrolled to its bottom edge after the view's
 * height drops.
 */
package co.uk.zaltevel.android.firstBooking.fragments;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public final class ScrollOnLayoutChangeListener implements View.OnLayoutChangeListener {
    public static final ScrollOnLayoutChangeListener INSTANCE = new ScrollOnLayoutChangeListener();

    private ScrollOnLayoutChangeListener() {
    }

    @Override
    public final void onLayoutChange(View rootView, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        Intrinsics.checkNotNullParameter(rootView, "rootView");
        // Scroll to the new bottom when the view's height shrinks.
        if (bottom - top < oldBottom - oldTop) {
            // Example: top 0, old bottom 1200, new bottom 700 gives height 700 < 1200, so
            // scrollTo(0, 700); an equal or larger height leaves scrolling alone.
            rootView.scrollTo(0, bottom);
        }
    }
}
