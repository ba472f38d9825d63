package com.welrolix.convesationui.abstractViewsAndListeners;

/**
 * A list that a scroll control can move to either end.
 */
public interface ScrollableView {
    void scrollToStart();
    void scrollToEnd();
}
