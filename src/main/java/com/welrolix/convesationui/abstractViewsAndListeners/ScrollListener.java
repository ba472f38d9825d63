package com.welrolix.convesationui.abstractViewsAndListeners;

import android.view.View;

/**
 * A control shown over a scrolling list (like the scroll-down button): it follows the list's
 * scrolling and, when clicked, moves the list to its end.
 */
abstract public class ScrollListener {

    /**
     * How many items before the end of the list still count as being at the end.
     */
    public static final int DEFAULT_DELTA = 3;

    private final ScrollableView scrollable;

    public ScrollListener(ScrollableView scrollable) {
        this.scrollable = scrollable;
    }

    public int getDelta() {
        return DEFAULT_DELTA;
    }

    public void onButtonClicked() {
        scrollable.scrollToEnd();
    }

    abstract public void setVisibility(int state);

    abstract public void onScrolled(View scrollableView, int x, int y);
}
