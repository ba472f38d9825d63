/*
 * Function adapter that casts each event to ComponentEvent and hands it to the fragment's
 * dispatchCmpEvent, returning null.
 */
package com.welrolix.convesationui.fragments;

import com.welrolix.convesationui.structure.ComponentEvent;

import kotlin.jvm.functions.Function1;

public final class ElementHandler implements Function1 {
    public final NRConversationFragment fragment;

    public ElementHandler(NRConversationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final Object invoke(Object event) {
        this.fragment.dispatchCmpEvent((ComponentEvent)event);
        return null;
    }
}
