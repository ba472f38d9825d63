/*
 * Deferred call that captures a fragment and a flag, and on invoke passes the flag to the
 * fragment's chatReadyCallback, returning null.
 */
package com.welrolix.convesationui.fragments;

import kotlin.jvm.functions.Function0;

public final class NotifyStateAction implements Function0 {
    public final NRConversationFragment fragment;
    public final boolean shouldShow;

    public NotifyStateAction(NRConversationFragment fragment, boolean shouldShow) {
        this.fragment = fragment;
        this.shouldShow = shouldShow;
    }

    @Override
    public final Object invoke() {
        fragment.chatReadyCallback(shouldShow);
        return null;
    }
}
