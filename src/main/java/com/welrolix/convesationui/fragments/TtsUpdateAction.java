/*
 * Two-argument callback that wraps a String key and any value in a Pair and passes it to update on
 * the owner fragment's ttsCmp.
 */
package com.welrolix.convesationui.fragments;

import kotlin.Pair;
import kotlin.jvm.functions.Function2;

public final class TtsUpdateAction implements Function2 {
    public final NRConversationFragment.TtsOwner owner;

    public TtsUpdateAction(NRConversationFragment.TtsOwner owner) {
        this.owner = owner;
    }

    @Override
    public final Object invoke(Object key, Object value) {
        owner.fragment.ttsCmp.update(new Pair((String)key, value));
        return null;
    }
}
